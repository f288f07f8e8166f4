/*
 * Immutable snapshot of the description model's state (item, purchase flag, child page, paging
 * flags and error), with Lombok-generated accessors and builder.
 */
package ru.vellanix.proximabox.screens.description;

import java.util.List;

import ru.vellanix.proximabox.model.Item;

@lombok.Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
@lombok.ToString
final class ItemsNotification {

    private Item item;
    private Boolean isPurchasedTvod;
    private List<Item> childItems;
    private boolean hasNextChildItems;
    private boolean hasPrevChildItems;
    private Throwable error;
}
