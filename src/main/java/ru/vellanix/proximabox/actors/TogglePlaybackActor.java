/*
 * Tells a remotely controllable screen to toggle its playback; any other context is ignored.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.screens.remote.endpoint.RemoteControllable;

public class TogglePlaybackActor extends Actor {

    /**
     * Needs no parameters, since the screen itself holds the playback state.
     */
    TogglePlaybackActor() {
        super(null);
    }

    @Override
    public void execute(Context context) {
        if (context instanceof RemoteControllable) {
            ((RemoteControllable) context).onRemoteTogglePlayback();
        }
    }
}
