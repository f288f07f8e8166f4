/*
 * Builds a new ExoVideoPlayer on each call, letting callers depend only on the VideoPlayer
 * interface.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer;

import android.content.Context;

import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;

public final class ExoVideoPlayerFactory {

    public static VideoPlayer newInstance(Context context){
        return new ExoVideoPlayer(context);
    }
}
