/*
 * Immutable snapshot of a collection's state that the model publishes and the presenter turns into
 * a UiState.
 */
package ru.vellanix.proximabox.screens.itemcollection;

import java.util.List;

import lombok.Builder;
import lombok.Value;
import ru.vellanix.proximabox.model.Item;

@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class ItemsNotification {
    Item parentItem;
    List<Item> items;
    boolean hasNextItems;
    boolean hasPrevItems;
    Throwable error;
}
