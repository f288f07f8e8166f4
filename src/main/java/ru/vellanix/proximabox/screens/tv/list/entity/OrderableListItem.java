/*
 * Adds an orderId to the base row; Lombok @NonNull on each constructor parameter throws
 * NullPointerException on null, and equality includes the parent's fields.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode(callSuper = true)
public abstract class OrderableListItem extends ListItem {

    @Getter(onMethod = @__(@NonNull))
    private final Long orderId;

    public OrderableListItem(@NonNull String id, @NonNull ItemType type, @NonNull Long orderId) {
        super(id, type);
        this.orderId = orderId;
    }
}
