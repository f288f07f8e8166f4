package ru.vellanix.proximabox.screens.player.interfaces;

import android.net.Uri;

public interface AnalyticsListener {

	@interface TrackType {
	}

	@interface DataType {
	}

	/**
	 * Track type values; DEFAULT is 0 and UNKNOWN is -1, so an unset int reads as default.
	 */
	int TRACK_TYPE_UNKNOWN = -1;
	int TRACK_TYPE_AUDIO = 1;
	int TRACK_TYPE_VIDEO = 2;
	int TRACK_TYPE_DEFAULT = 0;

	/**
	 * Data type values; MEDIA is 0, so an unset int reads as media.
	 */
	int DATA_TYPE_UNKNOWN = -1;
	int DATA_TYPE_MANIFEST = 1;
	int DATA_TYPE_MEDIA = 0;

	/**
	 * Fired when the media track has been changed (such as quality switching).
	 */
	void onMediaTrackChanged(@TrackType int trackType, int bitrate, boolean isInitialSelection);

	/**
	 * Fired when load of data has been started.
	 */
	void onLoadStarted(Uri uri, @DataType int dataType);

	/**
	 * Fired when load of data has been finished.
	 */
	void onLoadCompleted(Uri uri, @DataType int dataType, long loadDurationMs, long bytesLoaded);

	/**
	 * Fired when load of data has been finished with error.
	 */
	void onLoadError(Throwable e, final Uri uri, @DataType int dataType, long loadDurationMs);
}
