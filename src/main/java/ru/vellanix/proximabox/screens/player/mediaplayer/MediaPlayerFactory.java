/*
 * Creates VideoPlayer instances; newInstance always returns a new DefaultVideoView for the given
 * context.
 */
package ru.vellanix.proximabox.screens.player.mediaplayer;

import android.content.Context;

import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;

public class MediaPlayerFactory {

	public static VideoPlayer newInstance(final Context context) {
		return new DefaultVideoView(context);
	}
}
