/*
 * Callbacks reporting transitions into the paused and playing states.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

public interface OnPlayPauseListener {

    void onPause();

    void onPlay();

}
