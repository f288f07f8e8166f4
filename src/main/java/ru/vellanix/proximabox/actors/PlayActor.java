/*
 * Opens the player screen for one media track, copying the id, context, rid, start position, live
 * flag and pause and seek permissions from the actor's parameters into the intent. A metadata-only
 * actor marks the intent as fake and uses a different action name, so the same player screen gets
 * either a real play request or a metadata update.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.player.SamplePlayerActivity;

class PlayActor extends Actor {

    private final MediaTrack mMediaTrack;
    /**
     * When true, the intent gets the fake-play action name and is_fake set to true.
     */
    private final boolean mOnlyUpdateMetadata;

    public PlayActor(Parameters parameters, MediaTrack mediaTrack, boolean onlyUpdateMetadata) {
        super(parameters);
        mMediaTrack = mediaTrack;
        mOnlyUpdateMetadata = onlyUpdateMetadata;
    }

    @Override
    public void execute(Context context) {
        Intent i = new Intent(context, SamplePlayerActivity.class);
        i.putExtra("id", getId());
        i.putExtra("context", getContext());
        i.putExtra("rid", getRid());
        i.putExtra("action", mOnlyUpdateMetadata ? "play_fake_actor" : "play_actor");
        i.putExtra("media_track", mMediaTrack);
        i.putExtra("is_fake", mOnlyUpdateMetadata);
        i.putExtra("position", getPosition());
        i.putExtra("live", isLive());
        i.putExtra("allow_pause", isAllowingPause());
        i.putExtra("allow_seek", isAllowingSeek());
        context.startActivity(i);
    }
}
