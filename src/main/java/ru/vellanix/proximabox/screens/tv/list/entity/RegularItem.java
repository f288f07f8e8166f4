/*
 * Plain row with just a title, built for items that are neither programs nor channels; its orderId
 * must not be null.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class RegularItem extends OrderableListItem {

    private final String title;

    public RegularItem(@NonNull String id, @NonNull Long orderId, String title) {

        super(id, ItemType.REGULAR, orderId);

        this.title = title;
    }
}
