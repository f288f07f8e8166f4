/*
 * Receives notice that a player has finished playing its source.
 */
package ru.vellanix.proximabox.screens.player.interfaces;

import android.widget.MediaController;

public interface OnCompletionListener {

	void onCompletion(MediaController.MediaPlayerControl player);
}
