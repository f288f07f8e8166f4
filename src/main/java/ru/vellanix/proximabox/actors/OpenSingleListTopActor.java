/*
 * Mirror of the bottom variant: the new list screen enters from the top and the old one leaves
 * toward the bottom, only when the context is an Activity.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Parameters;

public class OpenSingleListTopActor extends OpenSingleListActor {

     OpenSingleListTopActor(Parameters params) {
        super(params);
    }

    @Override
    protected void setAnimation(Context c) {
        if ( c instanceof Activity) {
            Activity activity = (Activity)c;
            activity.overridePendingTransition(
                    R.anim.activity_from_top, R.anim.activity_to_bottom
            );
        }
    }

}
