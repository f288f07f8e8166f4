/*
 * Single callback receiving the Throwable behind a playback failure.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

public interface OnErrorListener {

    void onError(Throwable thr);

}
