/*
 * Stops playback on the current screen when it is a playable context. The parameters go to the
 * base class but are not read here.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.activityextentions.PlayableContext;
import ru.vellanix.proximabox.model.Parameters;

public class StopPlaybackActor extends Actor {
    StopPlaybackActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        if (context instanceof PlayableContext) {
            ((PlayableContext) context).stopPlayback();
        }
    }
}
