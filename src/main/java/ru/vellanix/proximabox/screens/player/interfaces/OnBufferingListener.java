/*
 * Receives notice when a player starts and finishes buffering, with that player passed back.
 */
package ru.vellanix.proximabox.screens.player.interfaces;

import android.widget.MediaController;

public interface OnBufferingListener {

	void onBufferingStart(MediaController.MediaPlayerControl player);

	void onBufferingComplete(MediaController.MediaPlayerControl player);
}
