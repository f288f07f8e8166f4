/*
 * Chooses the guide panel's width: large, medium or small respectively.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

enum Category {
    TV_GUIDE, CHANNELS, CATEGORIES
}
