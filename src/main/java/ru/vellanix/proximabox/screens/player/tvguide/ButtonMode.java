/*
 * Chooses the icon of the guide's top button: back arrow or cross.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

public enum ButtonMode {
    BACK,
    EXIT
}
