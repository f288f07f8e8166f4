/*
 * Immutable value of an item, an item list and two flags; toBuilder copies it to make changed
 * versions.
 */
package ru.vellanix.proximabox.providers.items;

import java.util.List;

import lombok.Value;

import ru.vellanix.proximabox.model.Item;

@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
public class Items {
    Item item;
    List<Item> items;
    boolean hasNext;
    boolean hasPrev;
}
