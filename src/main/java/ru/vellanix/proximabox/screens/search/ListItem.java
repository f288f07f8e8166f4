/*
 * Search result row data: an id for identity and a title for display.
 */
package ru.vellanix.proximabox.screens.search;

import lombok.Data;

@Data
final class ListItem {
    private final String id;
    private final String title;
}
