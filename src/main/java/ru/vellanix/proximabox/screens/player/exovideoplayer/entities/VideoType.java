/*
 * Format tags for Video; parcels store the ordinal, so constant order matters.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

public enum VideoType {
    MP4,
    HLS,
    WV_CLASSIC,
    WV_MODULAR,
    DASH
}
