/*
 * Immutable row model; Lombok generates the getters, equals and hashCode.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import lombok.Value;

@Value
class ListItem {
    String id;
    String text;
    boolean isActive;
    boolean isWide;
}
