/*
 * Implements the app's VideoPlayer interface on an internal Player, building an Exoplayer and a
 * surface view to render into. The constructor registers private relay listeners on the player.
 * Each relay forwards to the app listener set later and passes this wrapper as the source, so app
 * listeners can be set or replaced at any time after construction. The holder callback attaches
 * the rendering surface when it is created and detaches it when it is destroyed, and reports of
 * video size reshape the view's aspect ratio. Playback queries and controls delegate straight to
 * the player, and onActivityDestroy releases it.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.screens.player.exovideoplayer.entities.HlsVideo;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnBufferingListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnPlayPauseListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.VideoListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.player.Exoplayer;
import ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnCompletionListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnErrorListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPausePlayListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPreparedListener;
import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;

public final class ExoVideoPlayer implements VideoPlayer {

    private static final String TAG = ExoVideoPlayer.class.getSimpleName();

    private final Player mPlayer;
    private AspectRatioSurfaceView mSurfaceView;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private ru.vellanix.proximabox.screens.player.interfaces.OnBufferingListener mOnBufferingListener;
    private OnPausePlayListener mOnPausePlayListener;

    /**
     * Created eagerly so the constructor can register it with the player before any app analytics
     * listener exists. setAnalyticsListener only changes its target and never re-registers it.
     */
    private AnalyticsListenerAdapter mAnalyticsListenerAdapter = new AnalyticsListenerAdapter();

    /**
     * getScreenAdjustment reports this value until setScreenAdjustment is called. The constructor
     * does not apply a resize mode to the view.
     */
    private int mScreenAdjustment = SCREEN_ADJUSTMENT_NORMAL;

    public ExoVideoPlayer(Context context) {
        mPlayer = new Exoplayer(context, Integer.MAX_VALUE);
        // The relay listener fields are declared further down, but Java runs all field
        // initializers before the constructor body, so they are already non-null here.
        mPlayer.setOnPreparedListener(mOnPreparedInternalListener);
        mPlayer.setOnCompletionListener(mCompletionInternalListener);
        mPlayer.setOnErrorListener(mErrorInternalListener);
        mPlayer.setOnBufferingListener(mBufferingInternalListener);
        mPlayer.setPlayPauseListener(mOnPlayPauseInternalListener);
        mPlayer.setVideoListener(mVideoListener);
        mPlayer.setAnalyticsListener(mAnalyticsListenerAdapter);
        // The view is built after mPlayer is assigned because the holder callback added next calls
        // mPlayer.setSurface as soon as a surface exists.
        mSurfaceView = new AspectRatioSurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
        // Keeps the video view out of key focus, and the false Z-order places its surface behind
        // the window rather than on top of other views.
        mSurfaceView.setFocusable(false);
        mSurfaceView.setFocusableInTouchMode(false);
        mSurfaceView.clearFocus();
        mSurfaceView.setZOrderOnTop(false);
    }

    @Override
    public void setVideoURI(Uri uri, MediaTrack.Format format) {
        // Only HLS is accepted, wrapped as an HlsVideo built from the URI string. Any other format
        // throws IllegalArgumentException. A null format throws NullPointerException, because
        // switching on a null enum does so.
        switch (format) {
            case HLS: {
                HlsVideo video = new HlsVideo(uri.toString());
                mPlayer.setVideo(video);
                break;
            }
            default: {
                throw new IllegalArgumentException("format " + format.name() + " unsupported");
            }
        }
    }

    @Override
    public View getView() {
        return mSurfaceView;
    }

    @Override
    public void setScreenAdjustment(int adjustment) {
        mScreenAdjustment = adjustment;
        switch (adjustment) {
            case SCREEN_ADJUSTMENT_NORMAL:
                mSurfaceView.setResizeMode(0);
                break;
            case SCREEN_ADJUSTMENT_FIT:
                mSurfaceView.setResizeMode(3);
                break;
            default:
                throw new IllegalArgumentException("adjustment " + adjustment + " not supported");
        }
    }

    @Override
    public int getScreenAdjustment() {
        return mScreenAdjustment;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnBufferingListener(ru.vellanix.proximabox.screens.player.interfaces.OnBufferingListener listener) {
        mOnBufferingListener = listener;
    }

    @Override
    public void setOnPausePlayListener(OnPausePlayListener listener) {
        mOnPausePlayListener = listener;
    }

    @Override
    public void setAnalyticsListener(AnalyticsListener listener) {
        // The listener is passed to the already registered adapter. Null stops analytics
        // forwarding without touching the player.
        mAnalyticsListenerAdapter.setListener(listener);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int milliseconds) {
        mPlayer.seekTo(milliseconds);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return mPlayer.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mPlayer.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mPlayer.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityDestroy() {
        // Releases the underlying player, so no playback call should be made on this wrapper
        // afterwards.
        mPlayer.release();
    }

    /**
     * A lambda's "this" is the enclosing ExoVideoPlayer, so app listeners receive the VideoPlayer
     * wrapper and not the internal Player.
     */
    private final ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnPreparedListener mOnPreparedInternalListener = () -> {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    };

    private final ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnCompletionListener mCompletionInternalListener = () -> {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    };

    /**
     * The error is logged only when an app listener is set, and the exception itself is not passed
     * on. The app is told only that a restart is required.
     */
    private final ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnErrorListener mErrorInternalListener = e -> {
        if (mOnErrorListener != null) {
            Log.e(TAG, "onError: " + e.getMessage());
            mOnErrorListener.onRestartRequired(this);
        }
    };

    /**
     * Anonymous classes need ExoVideoPlayer.this, since a plain "this" would be the listener
     * itself. The internal buffering end is reported to the app as onBufferingComplete.
     */
    private final OnBufferingListener mBufferingInternalListener =
            new OnBufferingListener() {
                @Override
                public void onBufferingStart() {
                    if (mOnBufferingListener != null) {
                        mOnBufferingListener.onBufferingStart(ExoVideoPlayer.this);
                    }
                }

                @Override
                public void onBufferingEnd() {
                    if (mOnBufferingListener != null) {
                        mOnBufferingListener.onBufferingComplete(ExoVideoPlayer.this);
                    }
                }
            };

    private final OnPlayPauseListener mOnPlayPauseInternalListener =
            new OnPlayPauseListener() {
                @Override
                public void onPlay() {
                    if (mOnPausePlayListener != null) {
                        mOnPausePlayListener.onPlay(ExoVideoPlayer.this);
                    }
                }

                @Override
                public void onPause() {
                    if (mOnPausePlayListener != null) {
                        mOnPausePlayListener.onPause(ExoVideoPlayer.this);
                    }
                }
            };

    /**
     * The ratio uses float division, so 1920 by 1080 gives about 1.778. A height of 0 yields
     * Infinity or NaN rather than an exception.
     */
    private final VideoListener mVideoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            mSurfaceView.setAspectRatio(width * 1f / height);
        }

        @Override
        public void onRenderedFirstFrame() {

        }
    };

    /**
     * Ties the player's output to the surface lifecycle, which is why no surface is set in the
     * constructor.
     */
    private final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mPlayer.setSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clears the player's surface so it no longer holds one that the view has destroyed.
            mPlayer.setSurface(null);
        }
    };
}
