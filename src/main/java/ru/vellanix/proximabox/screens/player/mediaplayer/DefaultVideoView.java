/*
 * Adapts the platform VideoView to the VideoPlayer contract. Every constructor calls init, which
 * hands three internal MediaPlayer listeners to the superclass. Those listeners, plus an info
 * listener attached when a player is prepared, turn platform callbacks into calls on the interface
 * listeners, passing this view as the player. The public setters only store references, so
 * listeners can be set before or after a source. Playback calls catch exceptions, and getters fall
 * back to false or 0. The completion and error flags are cleared whenever a new source is set.
 */
package ru.vellanix.proximabox.screens.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnBufferingListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnCompletionListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnErrorListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPausePlayListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPreparedListener;
import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;

public final class DefaultVideoView extends VideoView implements VideoPlayer {

	private static final String TAG = "DefaultVideoView";

	/**
	 * Interface listeners stored by the public setters; each may be null, and every dispatch
	 * checks for null first.
	 */
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingListener mOnBufferingListener;
	private OnErrorListener mOnErrorListener;
	private OnPausePlayListener mOnPausePlayListener;

	/**
	 * Starts as NORMAL, so onMeasure defers to VideoView until FIT is requested.
	 */
	private @ScreenAdjustment
	int mScreenAdjustment = SCREEN_ADJUSTMENT_NORMAL;

	/**
	 * The MediaPlayer from the latest onPrepared; only its info events become buffering callbacks.
	 */
	private MediaPlayer mCurrentMediaPlayer;
	/**
	 * Set on completion and cleared by onPrepared and setVideoURI; seekTo reads it to decide
	 * whether the source must be reloaded.
	 */
	private boolean mCompletionTriggered;
	/**
	 * Source and format kept from setVideoURI, so seekTo can reload the same source after
	 * completion.
	 */
	private Uri mUri;
	private MediaTrack.Format mFormat;

	/**
	 * Makes a listener hear at most one error per source; only setVideoURI clears it.
	 */
	private boolean mErrorTriggered;

	private final MediaPlayer.OnPreparedListener mOnPreparedListenerInternal = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer player) {
			// A fresh preparation makes the source playable again, so a later seek no longer needs
			// a reload.
			mCompletionTriggered = false;
			// Detach from the previous player so its buffering events no longer reach this view.
			if (mCurrentMediaPlayer != null) {
				mCurrentMediaPlayer.setOnInfoListener(null);
			}

			mCurrentMediaPlayer = player;
			mCurrentMediaPlayer.setOnInfoListener(mOnInfoListenerInternal);

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(DefaultVideoView.this);
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mOnCompletionListenerInternal = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mCompletionTriggered = true;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(DefaultVideoView.this);
			}
		}
	};

	private final MediaPlayer.OnErrorListener mOnErrorListenerInternal = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Errors reach the listener as a restart request, not through onError. With no
			// listener set, the flag stays false, so a listener set later still hears the next
			// error.
			if (mOnErrorListener != null && !mErrorTriggered) {
				Log.e(TAG, "onError: " + what + " " + extra);
				mErrorTriggered = true;
				mOnErrorListener.onRestartRequired(DefaultVideoView.this);
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private final MediaPlayer.OnInfoListener mOnInfoListenerInternal = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "onInfo: " + getMediaPlayerInfoString(what) + " " + extra);
			// Events from any other player are ignored, for example a late buffering end from a
			// player that a new source has replaced.
			if (mCurrentMediaPlayer == mp) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					dispatchBufferingStart();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					dispatchBufferingComplete();
				}
			}
			return true;
		}
	};

	public DefaultVideoView(Context context) {
		super(context);
		init();
	}

	public DefaultVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DefaultVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Clears both flags before loading, so the reload on seek and the single error report start
	 * fresh for the new source. If the superclass call throws, the flags stay cleared and the new
	 * URI is still kept.
	 */
	public void setVideoURI(Uri uri, MediaTrack.Format format) {
		mCompletionTriggered = false;
		mErrorTriggered = false;
		mUri = uri;
		mFormat = format;
		try {
			super.setVideoURI(uri);
		} catch (Exception e) {
			log(e);
		}
	}

	@Override
	public void onActivityResume() {
		// Makes the surface take its size from the view layout again on resume.
		setSizeFromLayoutInternal();
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityDestroy() {
		stopPlayback();
	}

	@Override
	public void start() {
		try {
			super.start();
		} catch (Exception e) {
			log(e);
		}
		// Listeners hear onPlay even when the superclass call threw.
		dispatchPlay();
	}

	@Override
	public void pause() {
		try {
			super.pause();
		} catch (Exception e) {
			log(e);
		}
		// Listeners hear onPause even when the superclass call threw.
		dispatchPause();
	}

	/**
	 * Trace: playback completes and sets mCompletionTriggered; the next seekTo(5000) reloads mUri,
	 * which clears the flag, then seeks; a further seek goes straight to the superclass.
	 */
	public void seekTo(int msec) {
		// After completion the source is reloaded before seeking.
		if (mCompletionTriggered) {
			setVideoURI(mUri, mFormat);
		}
		try {
			super.seekTo(msec);
		} catch (Exception e) {
			log(e);
		}
	}

	@Override
	public boolean isPlaying() {
		// Getters catch exceptions from the superclass and return a neutral default, false here
		// and 0 for duration and position.
		try {
			return super.isPlaying();
		} catch (Exception e) {
			log(e);
			return false;
		}
	}

	@Override
	public int getDuration() {
		try {
			return super.getDuration();
		} catch (Exception e) {
			log(e);
			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		try {
			return super.getCurrentPosition();
		} catch (Exception e) {
			log(e);
			return 0;
		}
	}

	@Override
	public void setScreenAdjustment(@ScreenAdjustment int screenAdjustment) {
		// Requests a relayout only on a real change; setting the current value again does nothing.
		if (mScreenAdjustment != screenAdjustment) {
			mScreenAdjustment = screenAdjustment;
			requestLayout();
		}
	}

	@Override
	public int getScreenAdjustment() {
		return mScreenAdjustment;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// FIT takes the exact size offered by the parent and ignores the video aspect ratio, so a
		// 4:3 video under an exact 1920x1080 spec is measured 1920x1080.
		if (mScreenAdjustment == SCREEN_ADJUSTMENT_FIT) {
			setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
				View.MeasureSpec.getSize(heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnBufferingListener(OnBufferingListener listener) {
		mOnBufferingListener = listener;
	}

	@Override
	public void setOnPausePlayListener(OnPausePlayListener listener) {
		mOnPausePlayListener = listener;
	}

	@Override
	public void setAnalyticsListener(AnalyticsListener listener) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	/**
	 * The internal listeners go through super because this class's own setters take the interface
	 * types and only store them. Focus is turned off, and the surface is kept beneath the window
	 * so other views can draw above the video.
	 */
	private void init() {
		super.setOnCompletionListener(mOnCompletionListenerInternal);
		super.setOnPreparedListener(mOnPreparedListenerInternal);
		super.setOnErrorListener(mOnErrorListenerInternal);
		setFocusable(false);
		setFocusableInTouchMode(false);
		clearFocus();
		setZOrderOnTop(false);
	}

	private void setSizeFromLayoutInternal() {
		SurfaceHolder holder = getHolder();
		if (holder != null) {
			holder.setSizeFromLayout();
		}
	}

	private static void log(final Throwable e) {
	}

	/**
	 * Turns an info code into a readable name for the onInfo log line; codes with no case come
	 * back as the bare number in parentheses.
	 */
	private static String getMediaPlayerInfoString(int infoCode) {
		switch (infoCode) {
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				return "MEDIA_INFO_UNKNOWN (" + infoCode + ")";
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				return "MEDIA_INFO_VIDEO_RENDERING_START";
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				return "MEDIA_INFO_BUFFERING_START";
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				return "MEDIA_INFO_BUFFERING_END";
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				return "MEDIA_INFO_BAD_INTERLEAVING";
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				return "MEDIA_INFO_NOT_SEEKABLE";
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				return "MEDIA_INFO_METADATA_UPDATE";
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				return "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			case 703:
				return "MEDIA_INFO_NETWORK_BANDWIDTH";
			case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
				return "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
				return "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
		}
		return "(" + infoCode + ")";
	}

	/**
	 * Each dispatch helper skips the call when no listener is set and passes this view as the
	 * player.
	 */
	private void dispatchBufferingStart() {
		if (mOnBufferingListener != null) {
			mOnBufferingListener.onBufferingStart(this);
		}
	}

	private void dispatchBufferingComplete() {
		if (mOnBufferingListener != null) {
			mOnBufferingListener.onBufferingComplete(this);
		}
	}

	private void dispatchPause() {
		if (mOnPausePlayListener != null) {
			mOnPausePlayListener.onPause(this);
		}
	}

	private void dispatchPlay() {
		if (mOnPausePlayListener != null) {
			mOnPausePlayListener.onPlay(this);
		}
	}
}
