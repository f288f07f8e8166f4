/*
 * toInt returns the ordinal and fromInt indexes values(), so reordering constants changes the
 * view-type ints.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

public enum ItemType {
    REGULAR,
    ICONIFIED,
    PROGRAM,
    PROGRESS
    ;

    public int toInt() {

        return ItemType.valueOf(name()).ordinal();
    }

    public static ItemType fromInt(int type) {

        return ItemType.values()[type];
    }
}
