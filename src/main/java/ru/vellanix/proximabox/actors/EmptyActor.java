/*
 * No-op actor that only logs an error tag when executed, serving as the factory's fallback when no
 * real action applies.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.util.Log;

import ru.vellanix.proximabox.model.Parameters;

final public class EmptyActor extends Actor {

    public EmptyActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        Log.e("ACTOR", "EMPTY");
    }

}
