/*
 * Starts the description screen for the parameters' id, context and rid, tagged with the
 * open_description action.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.description.DescriptionActivity;

final public class OpenDescriptionActor extends Actor {

    public OpenDescriptionActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context c) {
        final Intent intent = new Intent(c, DescriptionActivity.class);
        intent.putExtra("id", getId());
        intent.putExtra("context", getContext());
        intent.putExtra("rid", getRid());
        intent.putExtra("action", "open_description");
        // NEW_TASK combined with CLEAR_TASK clears the task the description activity starts in, so
        // back does not return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(intent);
    }

}
