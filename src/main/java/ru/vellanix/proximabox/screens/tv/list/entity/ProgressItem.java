/*
 * Placeholder row with only an id and the PROGRESS type.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

import lombok.NonNull;

public final class ProgressItem extends ListItem {

    public ProgressItem(@NonNull String id) {

        super(id, ItemType.PROGRESS);
    }
}
