/*
 * Base list row holding id, boxed orderId, type and index; Lombok @Data supplies getters, equals,
 * hashCode and toString over all four.
 */
package ru.vellanix.proximabox.screens.overview.entity;

import lombok.Data;

@Data
public class ListItem {

    private final String id;
    private final Long orderId;

    private final ItemType type;

    private final long index;

    public ListItem(String id, Long orderId, long index, ItemType type) {
        this.id = id;
        this.orderId = orderId;
        this.index = index;
        this.type = type;
    }
}
