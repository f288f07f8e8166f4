/*
 * Defines the internal playback contract that ExoVideoPlayer drives. It combines the
 * MediaController.MediaPlayerControl transport and position methods with setters for a video
 * source, an output surface and one listener per event kind. ExoVideoPlayer registers each
 * listener once in its constructor and sets the video from setVideoURI. It passes the surface
 * through its SurfaceHolder callback and calls release from onActivityDestroy.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer;

import android.view.Surface;
import android.widget.MediaController;

import ru.vellanix.proximabox.screens.player.exovideoplayer.entities.Video;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.AnalyticsListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnBufferingListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnCompletionListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnErrorListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnPlayPauseListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnPreparedListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.VideoListener;

public interface Player extends MediaController.MediaPlayerControl {

    void setVideo(Video video);

    /**
     * ExoVideoPlayer passes null here when its surface is destroyed.
     */
    void setSurface(Surface surface);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingListener(OnBufferingListener listener);

    void setPlayPauseListener(OnPlayPauseListener listener);

    void setVideoListener(VideoListener videoListener);

    void setAnalyticsListener(AnalyticsListener analyticsListener);

    /**
     * Called from ExoVideoPlayer.onActivityDestroy as the final call on the player.
     */
    void release();
}
