/*
 * Defines the player contract for screens. It extends the platform MediaPlayerControl and the
 * activity lifecycle hooks, and adds source loading with a media format, listeners for prepare,
 * completion, error, buffering, pause/play and analytics events, and a screen adjustment mode.
 */
package ru.vellanix.proximabox.screens.player.interfaces;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.vellanix.proximabox.model.MediaTrack;

public interface VideoPlayer extends MediaController.MediaPlayerControl, ActivityLifecycleCallbacks {

	@Retention(RetentionPolicy.SOURCE)
	@interface ScreenAdjustment {
	}

	/**
	 * Values for setScreenAdjustment; the annotation has source retention, so it only marks int
	 * parameters and returns.
	 */
	int SCREEN_ADJUSTMENT_NORMAL = 0;
	int SCREEN_ADJUSTMENT_FIT = 1;

	void setVideoURI(Uri uri, MediaTrack.Format format);

	View getView();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnBufferingListener(OnBufferingListener listener);

	void setScreenAdjustment(@ScreenAdjustment int screenAdjustment);

	@ScreenAdjustment
	int getScreenAdjustment();

	void setOnPausePlayListener(OnPausePlayListener listener);

	void setAnalyticsListener(AnalyticsListener listener);
}
