/*
 * Immutable value for one collection: its id, parent item, items, flags for further items on
 * either side, and any load error; Lombok @Data generates the constructor and accessors.
 */
package ru.vellanix.proximabox.screens.tv;

import java.util.List;

import lombok.Data;

import ru.vellanix.proximabox.model.Item;

@Data
final class ItemCollection {

    private final String id;
    private final Item parentItem;
    private final List<Item> items;
    private final boolean hasNextItems;
    private final boolean hasPrevItems;

    /**
     * Exception that caused loading items to fail
     */
    private final Throwable error;

}
