/*
 * Single callback signalling that the player finished preparing.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

public interface OnPreparedListener {

    void onPrepared();

}
