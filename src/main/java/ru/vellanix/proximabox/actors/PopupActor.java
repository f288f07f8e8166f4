/*
 * Opens the popup screen with a title, text and button label taken from the actor's parameters.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.BlurBehindActivity;
import ru.vellanix.proximabox.screens.placeholder.PopupActivity;

public final class PopupActor extends Actor {
    PopupActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        Intent i = new Intent(context, PopupActivity.class);
        // The blur capture's extras go in first, so any extra put afterwards with the same key
        // replaces the captured value.
        i.putExtras(BlurBehindActivity.capture(context));
        i.putExtra("id", getId());
        i.putExtra("context", getContext());
        i.putExtra("rid", getRid());
        i.putExtra("action", "popup_actor");
        i.putExtra("title", getTitle());
        i.putExtra("text", getText());
        i.putExtra("button_title", getButtonTitle());
        context.startActivity(i);
    }
}
