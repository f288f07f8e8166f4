/*
 * Adapter giving ExoPlayer's VideoListener empty bodies, so package subclasses override only the
 * callbacks they need.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.player;

import com.google.android.exoplayer2.video.VideoListener;

abstract class DefaultVideoListener implements VideoListener {

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

    @Override
    public void onRenderedFirstFrame() {}
}
