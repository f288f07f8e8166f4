/*
 * Forwards a remote seek step to the current screen: a positive direction seeks right, a negative
 * one seeks left, and zero does nothing.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.screens.remote.endpoint.RemoteControllable;

public class SeekActor extends Actor {

    /**
     * Only the sign matters, so 5 and 1 both cause one seek right.
     */
    private final int direction;

    SeekActor(int direction) {
        super(null);

        this.direction = direction;
    }

    @Override
    public void execute(Context context) {
        if (direction == 0) {
            return;
        }
        if (context instanceof RemoteControllable) {
            if (direction > 0) {
                ((RemoteControllable) context).onRemoteSeekRight();
            } else {
                ((RemoteControllable) context).onRemoteSeekLeft();
            }
        }
    }
}
