/*
 * Receives notice that a player is prepared and ready for playback.
 */
package ru.vellanix.proximabox.screens.player.interfaces;

import android.widget.MediaController;

public interface OnPreparedListener {

	void onPrepared(MediaController.MediaPlayerControl player);
}
