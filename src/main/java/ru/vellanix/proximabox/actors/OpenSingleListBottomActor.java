/*
 * Opens the single list with the new screen entering from the bottom while the old one leaves
 * toward the top, applied only when the context is an Activity.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Parameters;

public class OpenSingleListBottomActor extends OpenSingleListActor {

    OpenSingleListBottomActor(Parameters params) {
        super(params);
    }

    @Override
    protected void setAnimation(Context c) {
        if (c instanceof Activity) {
            Activity activity = (Activity)c;
            activity.overridePendingTransition(
                    R.anim.activity_from_bottom, R.anim.activity_to_top);
        }
    }

}
