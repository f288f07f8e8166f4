/*
 * Single callback signalling that playback reached its end.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

public interface OnCompletionListener {

    void onCompletion();

}
