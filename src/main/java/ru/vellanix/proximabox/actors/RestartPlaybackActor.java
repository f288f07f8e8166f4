/*
 * Asks the current screen to restart playback when it is a playable context; any other context is
 * ignored.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.activityextentions.PlayableContext;

public final class RestartPlaybackActor extends Actor {
    RestartPlaybackActor() {
        // No parameters are needed, so none are passed on.
        super(null);
    }

    @Override
    public void execute(Context context) {
        if (context instanceof PlayableContext) {
            ((PlayableContext) context).restartPlayback();
        }

    }
}
