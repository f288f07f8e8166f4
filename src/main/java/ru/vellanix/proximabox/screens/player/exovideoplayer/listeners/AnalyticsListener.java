/*
 * Callback contract for load and track-selection events, with int constants naming track and data
 * kinds.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AnalyticsListener {

    int TRACK_TYPE_UNKNOWN = -1;
    int TRACK_TYPE_DEFAULT = 0;
    int TRACK_TYPE_AUDIO = 1;
    int TRACK_TYPE_VIDEO = 2;

    /**
     * Source-only marker for int parameters meant to hold the TRACK_TYPE_ constants; it adds no
     * runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackType {
    }

    int DATA_TYPE_UNKNOWN = -1;
    int DATA_TYPE_MEDIA = 0;
    int DATA_TYPE_MANIFEST = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface DataType {
    }

    void onLoadStarted(Uri uri, @DataType int dataType);

    void onLoadCompleted(Uri uri, @DataType int dataType, long durationMs, long bytesLoaded);

    /**
     * Reports the elapsed load time before failure together with the failing uri and data kind.
     */
    void onLoadError(Throwable error, Uri uri, @DataType int dataType, long loadDurationMs);

    void onMediaTrackChanged(@TrackType int trackType, int bitrate, boolean isInitialSelection);
}
