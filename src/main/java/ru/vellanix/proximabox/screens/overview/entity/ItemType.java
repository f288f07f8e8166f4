/*
 * Row kinds; toInt and fromInt map by ordinal, so out-of-range ints throw.
 */
package ru.vellanix.proximabox.screens.overview.entity;

public enum ItemType {

    CONTENT,
    PROGRESS;

    public int toInt() {
        return ordinal();
    }

    public static ItemType fromInt(int ordinal) {
        return values()[ordinal];
    }
}
