/*
 * Callbacks for new video dimensions and the first rendered frame.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

public interface VideoListener {

    void onVideoSizeChanged(int width, int height);

    void onRenderedFirstFrame();
}
