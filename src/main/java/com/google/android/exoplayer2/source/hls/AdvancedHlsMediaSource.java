package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * An HlsMediaSource that starts a live stream at least a given time behind the live edge. The HLS
 * source picks its own start offset from the playlist (hold-back or three target durations); when
 * that is less than the minimal safe shift, the default position moves back by the difference, but
 * never before the start of the live window, and the player's target live offset follows, so the
 * live speed control keeps playback there instead of drifting back to the edge.
 */
public final class AdvancedHlsMediaSource extends CompositeMediaSource<Void> {

    public static final class Factory {

        private final HlsMediaSource.Factory mHlsFactory;
        private long mMinSafeLiveShiftMs;

        public Factory(final DataSource.Factory dataSourceFactory) {
            mHlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
        }

        /**
         * 0, the default, keeps the start offset the HLS source picks.
         */
        public Factory setMinSafeLiveShiftMs(final long minSafeLiveShiftMs) {
            mMinSafeLiveShiftMs = minSafeLiveShiftMs;
            return this;
        }

        public Factory setAllowChunklessPreparation(final boolean allowChunklessPreparation) {
            mHlsFactory.setAllowChunklessPreparation(allowChunklessPreparation);
            return this;
        }

        public AdvancedHlsMediaSource createMediaSource(final Uri uri) {
            return new AdvancedHlsMediaSource(mHlsFactory.createMediaSource(MediaItem.fromUri(uri)), C.msToUs(mMinSafeLiveShiftMs));
        }
    }

    private final HlsMediaSource mHlsMediaSource;
    private final long mMinSafeLiveShiftUs;

    private AdvancedHlsMediaSource(final HlsMediaSource hlsMediaSource, final long minSafeLiveShiftUs) {
        mHlsMediaSource = hlsMediaSource;
        mMinSafeLiveShiftUs = minSafeLiveShiftUs;
    }

    @Override
    public MediaItem getMediaItem() {
        return mHlsMediaSource.getMediaItem();
    }

    @Override
    protected void prepareSourceInternal(final TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, mHlsMediaSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(final Void id, final MediaSource mediaSource, final Timeline timeline) {
        refreshSourceInfo(new SafeLiveShiftTimeline(timeline, mMinSafeLiveShiftUs));
    }

    @Override
    public MediaPeriod createPeriod(final MediaPeriodId id, final Allocator allocator, final long startPositionUs) {
        // The timeline keeps the HLS source's periods and uids, so ids pass through unchanged.
        return mHlsMediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(final MediaPeriod mediaPeriod) {
        mHlsMediaSource.releasePeriod(mediaPeriod);
    }

    /**
     * The HLS source's timeline with the live window's default position and target live offset
     * moved back to the minimal safe shift.
     */
    private static final class SafeLiveShiftTimeline extends ForwardingTimeline {

        private final long mMinSafeLiveShiftUs;

        SafeLiveShiftTimeline(final Timeline timeline, final long minSafeLiveShiftUs) {
            super(timeline);
            mMinSafeLiveShiftUs = minSafeLiveShiftUs;
        }

        @Override
        public Window getWindow(final int windowIndex, final Window window, final long defaultPositionProjectionUs) {
            super.getWindow(windowIndex, window, defaultPositionProjectionUs);
            final MediaItem.LiveConfiguration live = window.liveConfiguration;
            if (window.isLive() && live != null && live.targetOffsetMs != C.TIME_UNSET
                    && window.defaultPositionUs != C.TIME_UNSET) {
                final long missingShiftUs = mMinSafeLiveShiftUs - C.msToUs(live.targetOffsetMs);
                if (missingShiftUs > 0) {
                    final long positionUs = Math.max(0, window.defaultPositionUs - missingShiftUs);
                    // The offset grows by exactly as much as the position moved back.
                    final long targetOffsetMs = live.targetOffsetMs + C.usToMs(window.defaultPositionUs - positionUs);
                    window.defaultPositionUs = positionUs;
                    window.liveConfiguration = new MediaItem.LiveConfiguration(targetOffsetMs,
                            live.minOffsetMs, live.maxOffsetMs, live.minPlaybackSpeed, live.maxPlaybackSpeed);
                }
            }
            return window;
        }
    }
}
