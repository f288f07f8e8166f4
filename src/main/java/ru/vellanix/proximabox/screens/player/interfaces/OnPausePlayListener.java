/*
 * Receives notice when a player is paused or started, with that player passed in.
 */
package ru.vellanix.proximabox.screens.player.interfaces;

import android.widget.MediaController;

public interface OnPausePlayListener {

	void onPause(MediaController.MediaPlayerControl player);

	void onPlay(MediaController.MediaPlayerControl player);
}
