/*
 * Immutable id and title of one rent row; Lombok's @Data adds equals, hashCode and toString over
 * both fields.
 */
package ru.vellanix.proximabox.screens.rent;

import lombok.Data;

@Data
final class ListItem {

    private final String id;
    private final String title;

    public ListItem(final String id, final String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
