/*
 * Opens the player screen for the id in the actor's parameters, with the watch action and the
 * remote flag set, and passes the context, rid and start position. Unlike the play actor, it sends
 * no media track.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.player.SamplePlayerActivity;

public class WatchActor extends Actor {
    WatchActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        Intent i = new Intent(context, SamplePlayerActivity.class);
        i.putExtra("id", getId());
        i.putExtra("context", getContext());
        i.putExtra("rid", getRid());
        i.putExtra("action", "watch_actor");
        i.putExtra("position", getPosition());
        i.putExtra("remote", true);
        context.startActivity(i);
    }
}
