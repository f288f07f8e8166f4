/*
 * Static factories that configure the ExoPlayer components used by Exoplayer: track selector, data
 * source chain, Widevine DRM manager, load control, and a media source per video type. A single
 * DefaultBandwidthMeter is created lazily and shared by every caller, so each player's data
 * sources feed one bandwidth estimate and every track selection reads it. The class cannot be
 * instantiated.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.AdvancedHlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import ru.vellanix.proximabox.screens.player.exovideoplayer.entities.VideoType;

final class SetupUtils {

    /**
     * With these values the buffer holds 15 to 45 seconds, playback starts after 0.5 s is
     * buffered, and resumes after a rebuffer once 8 s is buffered.
     */
    private static final int MIN_BUFFER_MS = 15000;
    private static final int MAX_BUFFER_MS = 45000;
    private static final int BUFFER_FOR_PLAYBACK_MS = 500;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 8000;
    /**
     * Bandwidth estimate of 7 Mbit/s used until real measurements come in.
     */
    private static final int INITIAL_BITRATE = 7_000_000;
    private static final int MIN_DURATION_FOR_QUALITY_INCREASE_MS = 8000;
    /**
     * Holds the shared meter and is also its lock, so getBandwidthMeter creates the meter at most
     * once.
     */
    private static final AtomicReference<DefaultBandwidthMeter> BANDWIDTH_METER_REF = new AtomicReference<>();

    private SetupUtils() {
        // Throwing from the private constructor also blocks creating an instance through
        // reflection.
        throw new AssertionError();
    }

    static MappingTrackSelector buildTrackSelector() {
        // The arguments are minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
        // minDurationToRetainAfterDiscardMs and bandwidthFraction. A fraction of 0.7 means a 10
        // Mbit/s estimate allows tracks up to 7 Mbit/s.
        final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(MIN_DURATION_FOR_QUALITY_INCREASE_MS, 25000, 25000, 0.7f);
        return new DefaultTrackSelector(trackSelectionFactory);
    }

    static DataSource.Factory buildDataSourceFactory(final Context context, final boolean useBandwidthMeter, String userAgent) {
        // When useBandwidthMeter is false, no meter is attached, so loads from this factory leave
        // the shared estimate unchanged.
        return buildDataSourceFactory(context, useBandwidthMeter ? getBandwidthMeter(context) : null, userAgent);
    }

    private static DataSource.Factory buildDataSourceFactory(final Context context, final DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        // DefaultDataSourceFactory sends network URIs to the HTTP factory and handles local
        // schemes itself. The meter is handed to both.
        return new DefaultDataSourceFactory(context.getApplicationContext(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter, userAgent));
    }

    static HttpDataSource.Factory buildHttpDataSourceFactory(final DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    static DrmSessionManager buildDrmSessionManager(final UUID uuid, final String licenceServer, String userAgent) throws UnsupportedDrmException {
        // Framework MediaDrm only exists from API 18, so older devices are rejected with the
        // unsupported-scheme reason.
        if (Util.SDK_INT < 18) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }

        // License requests are posted to licenceServer with the given user agent and no bandwidth
        // meter, so they do not affect the bandwidth estimate.
        final HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenceServer, buildHttpDataSourceFactory(null, userAgent));
        return new DefaultDrmSessionManager(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null);
    }

    static LoadControl createLoadControl() {
        // The allocator is created with trimOnReset set to true and uses ExoPlayer's default
        // segment size.
        return new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .createDefaultLoadControl();
    }

    static MediaSource buildMediaSource(final Uri uri, final VideoType videoType, final DataSource.Factory mediaDataSourceFactory, long safeLiveShift) {

        // Only MP4 (progressive) and HLS are built. Any other type throws IllegalStateException.
        switch (videoType) {
            case MP4:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);

            case HLS: {
                // Chunkless preparation lets HLS prepare from playlist data alone, without first
                // loading media segments.
                return new AdvancedHlsMediaSource.Factory(mediaDataSourceFactory)
                        .setMinSafeLiveShiftMs(safeLiveShift)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(uri);
            }

            default:
                throw new IllegalStateException("Unsupported type: 16843169");
        }
    }

    // Хитрый метод позволяющий использовать один и тот-же BandwidthMeter для всех плееров
    static DefaultBandwidthMeter getBandwidthMeter(Context context) {
        DefaultBandwidthMeter bandwidthMeter;
        // Double-checked creation. Once set, the lock-free read returns the meter; otherwise the
        // second check under the lock stops two threads both building one. Only the first caller's
        // context is used.
        if ((bandwidthMeter = BANDWIDTH_METER_REF.get()) == null) {
            synchronized (BANDWIDTH_METER_REF) {
                if ((bandwidthMeter = BANDWIDTH_METER_REF.get()) == null) {
                    BANDWIDTH_METER_REF.set(bandwidthMeter =
                            new DefaultBandwidthMeter.Builder(context)
                                    .setInitialBitrateEstimate(INITIAL_BITRATE)
                                    .build());
                }
            }
        }
        return bandwidthMeter;
    }
}
