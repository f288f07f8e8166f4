/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the app's Player interface and relays its events to
 * optional external listeners. setVideo releases any existing player, then preparePlayer builds a
 * new one, attaches the three inner listeners and the saved surface, and prepares a media source
 * built from the video's URL. The inner listeners turn ExoPlayer state changes, size changes, load
 * events and errors into external callbacks. They fire a callback only on a real transition, by
 * comparing each new state with the stored mPlaybackState and mSavedPlayWhenReady. Seeks requested
 * before STATE_READY are kept in mTargetPosition and applied on the next READY. Positions are
 * reported relative to where playback first became ready.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

import ru.vellanix.proximabox.screens.player.exovideoplayer.Player;
import ru.vellanix.proximabox.screens.player.exovideoplayer.entities.Video;
import ru.vellanix.proximabox.screens.player.exovideoplayer.entities.VideoType;
import ru.vellanix.proximabox.screens.player.exovideoplayer.entities.WvModularVideo;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnBufferingListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnCompletionListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnErrorListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnPlayPauseListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.OnPreparedListener;
import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.VideoListener;

@SuppressWarnings("ConstantConditions")
public final class Exoplayer implements Player {

    @SuppressWarnings("FieldCanBeLocal")
    private static final String USER_AGENT = "ru.proxima.tvtcenter/ExoPlayer";
    /**
     * Live shift used by the single-argument constructor, so that constructor applies no extra
     * shift.
     */
    private static final int DEFAULT_LIVE_SHIFT_MS = 0;

    private final Context mContext;
    private final DataSource.Factory mMediaDataSourceFactory;
    /**
     * Passed on every prepare to the HLS media source as its minimum shift from the live edge. MP4
     * sources ignore it.
     */
    private final long mSafeLiveShift;

    /**
     * Null until preparePlayer builds it and again after releasePlayer. Most public methods check
     * it and fall back to a default value when it is null.
     */
    private SimpleExoPlayer mMediaPlayer;
    private Video mVideo;
    /**
     * Becomes true on the first STATE_READY after a player is built or goes idle. It gates
     * getDuration, getCurrentPosition, isPlaying and the pause callback.
     */
    private boolean mIsPrepared;

    /**
     * Kept here so that a player built later by preparePlayer gets the same surface attached.
     */
    private Surface mSurface;

    /**
     * Pending seek in milliseconds, applied by trySeekToTargetPosition on the next STATE_READY.
     * Null means there is no pending seek.
     */
    private Long mTargetPosition;
    /**
     * Last playback state seen by the event listener. Each case compares against it so that
     * callbacks fire only on a change of state.
     */
    private int mPlaybackState;
    /**
     * playWhenReady from the last state change. Comparing against it stops onPlay from repeating
     * while playback simply continues.
     */
    private boolean mSavedPlayWhenReady;
    /**
     * True when the next preparePlayer must hand a new media source to the player. That is the
     * case after the player is built, after it is released, and after a player error.
     */
    private boolean mPlayerNeedsPrepare;
    /**
     * Offset in milliseconds, fixed on the first READY, that getCurrentPosition subtracts so that
     * the position where playback first became ready reads as zero.
     */
    private long mInitialPositionShift;
    /**
     * Reused for every period lookup in calcInitialPosition and getCurrentPosition, so those calls
     * allocate nothing new.
     */
    private final Timeline.Period mTempPeriod = new Timeline.Period();

    // external listeners
    private OnPlayPauseListener mExternalOnPlayPauseListener;
    private OnCompletionListener mExternalOnCompletionListener;
    private OnPreparedListener mExternalOnPreparedListener;
    private OnErrorListener mExternalOnErrorListener;
    private VideoListener mExternalVideoListener;
    private OnBufferingListener mExternalBufferingListener;
    private ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.AnalyticsListener mExternalAnalyticsListener;

    /**
     * Конструктор с параметрами по умолчанию
     * @param context контекст
     */
    public Exoplayer(final Context context) {
        this(context, DEFAULT_LIVE_SHIFT_MS);
    }

    /**
     * Конструктор.
     * @param context контекст
     * @param safeLiveShift (только для HLS) минимальный безопасный сдвиг от края live-потока, мс
     */
    public Exoplayer(final Context context, final long safeLiveShift) {
        // Holds the application context rather than the caller's context, because both the data
        // source factory and later players are built from it.
        mContext = context.getApplicationContext();
        // Built once for the wrapper with the process-wide bandwidth meter and reused by every
        // media source, so all loads update the shared estimate.
        mMediaDataSourceFactory = SetupUtils.buildDataSourceFactory(mContext, true, USER_AGENT);
        mSafeLiveShift = safeLiveShift;
    }

    /**
     * Forwards size changes and the first rendered frame to the external video listener. Rotation
     * and pixel aspect ratio are dropped.
     */
    private final com.google.android.exoplayer2.video.VideoListener mVideoListener = new DefaultVideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (mExternalVideoListener != null) {
                mExternalVideoListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            if (mExternalVideoListener != null) {
                mExternalVideoListener.onRenderedFirstFrame();
            }
        }
    };

    private final com.google.android.exoplayer2.Player.EventListener mEventListener = new com.google.android.exoplayer2.Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case com.google.android.exoplayer2.Player.STATE_READY: {
                    // Evaluated before mIsPrepared and mSavedPlayWhenReady change. For example,
                    // READY with playWhenReady true after a state with false gives onPlay, while a
                    // second READY with true stays silent. The first READY with true also gives
                    // onPlay.
                    boolean needCallOnPlayListener = playWhenReady && (!mIsPrepared || !mSavedPlayWhenReady);
                    if (!mIsPrepared) {
                        // Fixes the position shift once per preparation, while the player sits at
                        // the position where playback starts.
                        calcInitialPosition();
                        mIsPrepared = true;
                        // onPrepared is skipped when the previous state was already READY.
                        if (mExternalOnPreparedListener != null && mPlaybackState != playbackState) {
                            mExternalOnPreparedListener.onPrepared();
                        }
                    }
                    // onBufferingEnd pairs with the onBufferingStart fired when the player entered
                    // BUFFERING.
                    if (mPlaybackState == com.google.android.exoplayer2.Player.STATE_BUFFERING && mExternalBufferingListener != null) {
                        mExternalBufferingListener.onBufferingEnd();
                    }
                    // Applies a seek deferred by seekTo. Running it after the prepared handling
                    // means the initial shift was measured before the jump.
                    trySeekToTargetPosition();
                    if (needCallOnPlayListener && mExternalOnPlayPauseListener != null) {
                        mExternalOnPlayPauseListener.onPlay();
                    }
                    break;
                }

                case com.google.android.exoplayer2.Player.STATE_BUFFERING: {
                    // Fires only on entering BUFFERING, so repeated BUFFERING reports produce a
                    // single start event.
                    if (mPlaybackState != com.google.android.exoplayer2.Player.STATE_BUFFERING && mExternalBufferingListener != null) {
                        mExternalBufferingListener.onBufferingStart();
                    }
                    break;
                }

                case com.google.android.exoplayer2.Player.STATE_ENDED: {
                    if (mExternalOnCompletionListener != null && mPlaybackState != playbackState) {
                        mExternalOnCompletionListener.onCompletion();
                    }
                    break;
                }

                case com.google.android.exoplayer2.Player.STATE_IDLE: {
                    // Going idle makes the next READY count as a fresh preparation: the shift is
                    // recomputed and onPrepared may fire again.
                    mIsPrepared = false;
                    break;
                }
            }
            // Stored after the switch so that every case above compares against the previous
            // state, not the current one.
            mPlaybackState = playbackState;
            mSavedPlayWhenReady = playWhenReady;
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // The player object is kept. The flag only makes the next preparePlayer call prepare a
            // new media source.
            mPlayerNeedsPrepare = true;
            callOnErrorListener(e);
        }
    };

    /**
     * Translates ExoPlayer load and format events into the external analytics listener's calls,
     * using local numeric codes in place of ExoPlayer constants.
     */
    private final AnalyticsListener mAnalyticsListener = new AnalyticsListener() {

        private static final int DATA_TYPE_MEDIA = 0;
        private static final int DATA_TYPE_MANIFEST = 1;
        private static final int DATA_TYPE_UNKNOWN = -1;

        private static final int TRACK_TYPE_DEFAULT = 0;
        private static final int TRACK_TYPE_AUDIO = 1;
        private static final int TRACK_TYPE_VIDEO = 2;
        private static final int TRACK_TYPE_UNKNOWN = -1;

        // Maps C.DATA_TYPE_MANIFEST to 1 and C.DATA_TYPE_MEDIA to 0. Any other data type, for
        // example DRM or time sync, becomes -1.
        private int dataType(final MediaLoadData mediaLoadData) {
            final int exoDataType = mediaLoadData.dataType;
            switch (exoDataType) {
                case C.DATA_TYPE_MANIFEST:
                    return DATA_TYPE_MANIFEST;

                case C.DATA_TYPE_MEDIA:
                    return DATA_TYPE_MEDIA;

                default:
                    return DATA_TYPE_UNKNOWN;
            }
        }

        // Maps the default, audio and video track types to 0, 1 and 2. Text, metadata and the rest
        // become -1.
        private int trackType(final MediaLoadData mediaLoadData) {
            final int exoTrackType = mediaLoadData.trackType;
            switch (exoTrackType) {
                case C.TRACK_TYPE_DEFAULT:
                    return TRACK_TYPE_DEFAULT;

                case C.TRACK_TYPE_AUDIO:
                    return TRACK_TYPE_AUDIO;

                case C.TRACK_TYPE_VIDEO:
                    return TRACK_TYPE_VIDEO;

                default:
                    return TRACK_TYPE_UNKNOWN;
            }
        }

        @Override
        public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            if (mExternalAnalyticsListener != null) {
                mExternalAnalyticsListener.onLoadStarted(loadEventInfo.uri, dataType(mediaLoadData));
            }
        }

        @Override
        public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            if (mExternalAnalyticsListener != null) {
                mExternalAnalyticsListener.onLoadCompleted(loadEventInfo.uri, dataType(mediaLoadData), loadEventInfo.loadDurationMs, loadEventInfo.bytesLoaded);
            }
        }

        @Override
        public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            if (mExternalAnalyticsListener != null) {
                mExternalAnalyticsListener.onLoadError(error, loadEventInfo.uri, dataType(mediaLoadData), loadEventInfo.loadDurationMs);
            }
        }

        @Override
        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            final Format format = mediaLoadData.trackFormat;
            // Events without a track format are not reported. The bitrate comes from the format,
            // and the initial flag is true only when the selection reason is
            // SELECTION_REASON_INITIAL.
            if (mExternalAnalyticsListener != null && format != null) {
                final boolean isInitialSelection = mediaLoadData.trackSelectionReason == C.SELECTION_REASON_INITIAL;
                mExternalAnalyticsListener.onMediaTrackChanged(trackType(mediaLoadData), format.bitrate, isInitialSelection);
            }
        }
    };

    /**
     * Builds the player if there is none, prepares it if flagged, then applies playWhenReady.
     * mVideo must already be set, because both its type and its URL are read.
     */
    private void preparePlayer(boolean playWhenReady) {
        // create player if needed
        mInitialPositionShift = 0;
        if (mMediaPlayer == null) {
            mIsPrepared = false;

            final MappingTrackSelector trackSelector = SetupUtils.buildTrackSelector();
            DrmSessionManager drmSessionManager = null;
            // A Widevine modular video needs a DRM session manager. If building it fails, the
            // error is reported and the method returns, so no player exists and public calls stay
            // inert.
            if (mVideo.getVideoType() == VideoType.WV_MODULAR) {
                final String licenceServer = ((WvModularVideo)mVideo).getLicenceServer();
                try {
                    drmSessionManager = SetupUtils.buildDrmSessionManager(C.WIDEVINE_UUID, licenceServer, USER_AGENT);
                } catch (UnsupportedDrmException e) {
                    callOnErrorListener(e);
                    return;
                }
            }
            final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
            // Every new player gets a fresh track selector and the custom load control, but shares
            // the process-wide bandwidth meter.
            mMediaPlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector).setLoadControl(SetupUtils.createLoadControl()).setBandwidthMeter(SetupUtils.getBandwidthMeter(mContext)).build();
            mMediaPlayer.addVideoListener(mVideoListener);
            mMediaPlayer.addListener(mEventListener);
            mMediaPlayer.addAnalyticsListener(mAnalyticsListener);
            // Attaches any surface set before the player existed.
            mMediaPlayer.setVideoSurface(mSurface);

            mPlayerNeedsPrepare = true;
            // Resetting the stored state to IDLE makes the first BUFFERING and READY after
            // preparation count as transitions.
            mPlaybackState = com.google.android.exoplayer2.Player.STATE_IDLE;
        }

        // prepare player if needed
        if (mPlayerNeedsPrepare) {
            MediaSource mediaSource = SetupUtils.buildMediaSource(Uri.parse(mVideo.getUrl()), mVideo.getVideoType(), mMediaDataSourceFactory, mSafeLiveShift);
            // Here prepare is called with resetPosition and resetState both true, so playback
            // starts from the default position. A pending mTargetPosition restores any saved
            // position on READY.
            mMediaPlayer.prepare(mediaSource, true, true);
            mPlayerNeedsPrepare = false;
        }

        mMediaPlayer.setPlayWhenReady(playWhenReady);
        // Cleared so that the first READY reached with playWhenReady true reports onPlay.
        mSavedPlayWhenReady = false;
    }

    private void releasePlayer(boolean saveTargetPosition) {
        if (mMediaPlayer != null) {
            // True keeps the current position as a pending seek for the next player; false
            // discards it. Both callers shown pass false.
            mTargetPosition = saveTargetPosition ? mMediaPlayer.getCurrentPosition() : null;

            // The listeners are removed before release, so the released player sends no more
            // callbacks into this wrapper's state.
            mMediaPlayer.removeListener(mEventListener);
            mMediaPlayer.removeAnalyticsListener(mAnalyticsListener);
            mMediaPlayer.removeVideoListener(mVideoListener);

            mMediaPlayer.release();
            mMediaPlayer = null;

            mPlayerNeedsPrepare = true;
        } else if (!saveTargetPosition) {
            // Even without a player, a pending seek is cleared. A seekTo issued before setVideo is
            // therefore dropped, because setVideo calls this first.
            mTargetPosition = null;
        }
    }

    private void trySeekToTargetPosition() {
        if (mTargetPosition != null && mMediaPlayer != null) {
            mMediaPlayer.seekTo(mTargetPosition);
            // Cleared after use so that each requested seek runs exactly once.
            mTargetPosition = null;
        }
    }

    // must be called on STATE_READY state
    private void calcInitialPosition() {
        final Timeline timeline = mMediaPlayer.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            // The shift is the player position minus the period's offset in its window. For
            // example, a position of 30000 with an offset of -10000 gives a shift of 40000, and
            // getCurrentPosition then reports 30000 + 10000 - 40000 = 0.
            mInitialPositionShift = mMediaPlayer.getCurrentPosition() - timeline.getPeriod(mMediaPlayer.getCurrentPeriodIndex(), mTempPeriod).getPositionInWindowMs();
        } else {
            mInitialPositionShift = 0;
        }
    }

    private void callOnErrorListener(final Exception e) {
        if (mExternalOnErrorListener != null) {
            mExternalOnErrorListener.onError(e);
        }
    }

    @Override
    public void setSurface(final Surface surface) {
        // Setting the same surface again returns early without touching the player.
        if (mSurface == surface) {
            return;
        }

        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoSurface(mSurface);
        }
    }

    @Override
    public void setVideo(final Video video) {
        // Each new video gets a brand-new player that starts paused, so start() is needed to play
        // it.
        releasePlayer(false);
        mVideo = video;
        preparePlayer(false);
    }

    @Override
    public void release() {
        releasePlayer(false);
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            // Starting a finished video restarts it from position zero.
            if (mMediaPlayer.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_ENDED) {
                mMediaPlayer.seekTo(0);
            }
            mMediaPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        boolean needCallOnPauseListener = false;
        if (mMediaPlayer != null) {
            // Read before playWhenReady is cleared. onPause fires only if the video was really
            // playing: prepared, playWhenReady set, and not ended.
            needCallOnPauseListener = mIsPrepared && mMediaPlayer.getPlayWhenReady() && mMediaPlayer.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_ENDED;
            mMediaPlayer.setPlayWhenReady(false);
        }

        if (needCallOnPauseListener && mExternalOnPlayPauseListener != null) {
            mExternalOnPlayPauseListener.onPause();
        }
    }

    @Override
    public int getDuration() {
        long duration;

        if (mMediaPlayer != null && mIsPrepared) {
            duration = mMediaPlayer.getDuration();
        } else {
            duration = C.TIME_UNSET;
        }

        // An unknown duration, such as on some live streams or before preparation, comes back as
        // -1.
        return duration == C.TIME_UNSET ? -1 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        long position;

        if (mMediaPlayer != null && mIsPrepared) {
            final long positionMs = mMediaPlayer.getCurrentPosition();
            final Timeline timeline = mMediaPlayer.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                final Timeline.Period period = timeline.getPeriod(mMediaPlayer.getCurrentPeriodIndex(), mTempPeriod);
                // Example: a position of 90000 with a period offset of 0 and a shift of 30000
                // reports 60000.
                position = positionMs - period.getPositionInWindowMs() - mInitialPositionShift;
            } else {
                position = -1;
            }
        } else {
            position = -1;
        }

        return position == -1 ? -1 : (int) position;
    }

    @Override
    public void seekTo(int mseconds) {
        // seek right away only in STATE_READY, otherwise remember the position until the player is ready
        if (mMediaPlayer != null && mMediaPlayer.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY) {
            mTargetPosition = null;
            mMediaPlayer.seekTo(mseconds);
        } else if (mseconds >= 0) {
            // Negative values are ignored. Zero clears any pending seek, because a fresh prepare
            // already starts at the default position. For example, seekTo(5000) while buffering
            // stores 5000L for the next READY.
            mTargetPosition = mseconds > 0 ? (long) mseconds : null;
        }
    }

    @Override
    public boolean isPlaying() {
        // Uses the same conditions that pause uses to decide on onPause.
        return mMediaPlayer != null && mMediaPlayer.getPlayWhenReady() && mIsPrepared && mMediaPlayer.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_ENDED;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 while there is no player.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getBufferedPercentage();
    }

    @Override
    public boolean canPause() {
        // canPause, canSeekBackward and canSeekForward all report only whether a player exists.
        return mMediaPlayer != null;
    }

    @Override
    public boolean canSeekBackward() {
        return mMediaPlayer != null;
    }

    @Override
    public boolean canSeekForward() {
        return mMediaPlayer != null;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 while there is no player.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void setPlayPauseListener(final OnPlayPauseListener listener) {
        // Listener setters only store the reference; null is accepted. The inner listeners read
        // these fields at dispatch time, so a listener set mid-playback takes effect on the next
        // event.
        mExternalOnPlayPauseListener = listener;
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mExternalOnCompletionListener = listener;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mExternalOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mExternalOnErrorListener = listener;
    }

    @Override
    public void setVideoListener(final VideoListener listener) {
        mExternalVideoListener = listener;
    }

    @Override
    public void setOnBufferingListener(final OnBufferingListener listener) {
        mExternalBufferingListener = listener;
    }

    @Override
    public void setAnalyticsListener(final ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.AnalyticsListener listener) {
        mExternalAnalyticsListener = listener;
    }
}
