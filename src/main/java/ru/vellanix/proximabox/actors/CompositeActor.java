package ru.vellanix.proximabox.actors;

import android.content.Context;

/**
 * An actor which executes other actors.
 * When it is executed it executes them in the order they are listed in
 * constructor.
 */
public final class CompositeActor extends Actor {

    private final Actor[] mActors;

    public CompositeActor(Actor... actors) {
        super(null);
        mActors = actors;
    }

    @Override
    public void execute(Context context) {
        // A null array does nothing. Null elements are not skipped. This actor carries no
        // parameters of its own.
        if (mActors != null) {
            for (Actor actor : mActors) {
                actor.execute(context);
            }
        }
    }

}
