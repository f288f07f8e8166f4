/*
 * Opens the guide screen with an optional item, then finishes the activity behind the context so
 * the guide replaces it.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.guide.GuideActivity;
import ru.vellanix.proximabox.utility.Utility;

final class OpenGuideActor extends Actor {

    /**
     * May be null, and it is passed as the item extra either way.
     */
    private final Item mItem;

    /* package */ OpenGuideActor(Parameters params) {
        this(params, null);
    }

    /* package */ OpenGuideActor(Parameters params, Item item) {
        super(params);
        mItem = item;
    }

    @Override
    public void execute(Context c) {
        // Resolved before the launch so the current activity can be finished afterwards; a null
        // context skips the launch, and a context without an activity skips the finish.
        final Activity activity = Utility.getActivity(c);
        if (c != null) {
            final Intent intent = new Intent(c, GuideActivity.class);
            intent.putExtra("item", mItem);
            c.startActivity(intent);
        }

        if (activity != null) {
            activity.finish();
        }
    }

}
