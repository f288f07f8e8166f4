/*
 * Holds one update of the TV programme list: the items, whether more items can be loaded after or
 * before them, and an error if loading failed. Lombok generates the getters, equality and a
 * builder, and toBuilder lets an update be copied with one field changed.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

import java.util.List;

import lombok.Data;
import ru.vellanix.proximabox.model.Item;

@Data
final class ItemsNotification {
    private final List<Item> items;
    private final boolean hasNextItems;
    private final boolean hasPrevItems;
    private final Throwable error;

    @lombok.Builder(builderClassName = "Builder", toBuilder = true)
    ItemsNotification(final List<Item> items, final boolean hasNextItems,
                      final boolean hasPrevItems, final Throwable error) {
        this.items = items;
        this.hasNextItems = hasNextItems;
        this.hasPrevItems = hasPrevItems;
        this.error = error;
    }
}
