/*
 * Closes the current screen by calling close on the context when it implements ClosableContext;
 * any other context is ignored.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.activityextentions.ClosableContext;

public class CloseActor extends Actor {

    CloseActor() {
        super(null);
    }

    @Override
    public void execute(Context context) {
        if (context instanceof ClosableContext) {
            final ClosableContext closableContext = (ClosableContext) context;
            closableContext.close();
        }
    }

}
