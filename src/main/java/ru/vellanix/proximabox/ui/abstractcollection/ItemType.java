/*
 * Row kinds, whose ordinals serve as RecyclerView view types.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import androidx.annotation.NonNull;

public enum ItemType {
    CONTENT,
    PROGRESS;

    public int toInt() {
        return ordinal();
    }

    @NonNull
    public static ItemType fromInt(int value) {
        // Any value outside 0..1 throws ArrayIndexOutOfBoundsException. Reordering the constants
        // changes every mapping.
        return ItemType.values()[value];
    }
}
