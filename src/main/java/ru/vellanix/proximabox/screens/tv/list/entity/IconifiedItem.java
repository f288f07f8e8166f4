/*
 * Row with a title and icon URL, built from channel items; equality also compares id, type and
 * orderId from the parent classes.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class IconifiedItem extends OrderableListItem {

    private final String title;
    private final String iconUrl;

    public IconifiedItem(@NonNull String id, Long orderId, String title, String iconUrl) {

        super(id, ItemType.ICONIFIED, orderId);

        this.title = title;
        this.iconUrl = iconUrl;
    }
}
