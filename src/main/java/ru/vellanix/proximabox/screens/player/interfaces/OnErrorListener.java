package ru.vellanix.proximabox.screens.player.interfaces;

import android.widget.MediaController;

public interface OnErrorListener {

	/**
	 * @return true indicates that error has handled.
	 */
	boolean onError(MediaController.MediaPlayerControl player, String errorDetails);

	/**
	 * DefaultVideoView reports every playback error through this call, never through onError.
	 */
	void onRestartRequired(MediaController.MediaPlayerControl player);
}
