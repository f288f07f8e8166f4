/*
 * Reads the id, title, cover image and seek and pause availability of whatever the current screen
 * is playing, and sends them to the remote endpoint as a watch message. A context that is not
 * remotely controllable sends nothing.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteControllable;

public class ReturnIdActor extends Actor {

    ReturnIdActor() {
        // Takes no parameters; all data comes from the screen.
        super(null);
    }

    @Override
    public void execute(Context context) {
        if (context instanceof RemoteControllable) {
            RemoteControllable activity = (RemoteControllable)context;
            String videoId = activity.getCurrentPlayingId();
            String videoTitle = activity.getCurrentPlayingTitle();
            Image videoCover = activity.getCurrentPlayingImage();
            boolean hasSeek = activity.hasSeekAvailable();
            boolean hasPause = activity.hasPauseAvailable();
            RemoteConnectionManager.getEndpoint().dispatchWatch(videoId, videoTitle, videoCover, hasSeek, hasPause);
        }
    }
}
