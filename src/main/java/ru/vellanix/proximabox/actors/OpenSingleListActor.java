/*
 * Opens the overview screen for the parameters' list with CLEAR_TOP, then calls setAnimation so
 * subclasses can apply a transition right after the launch.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.overview.OverviewActivity;

public class OpenSingleListActor extends Actor {

    OpenSingleListActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context c) {
        final Intent intent = new Intent(c, OverviewActivity.class);
        intent.putExtra("id", getId());
        intent.putExtra("context", getContext());
        intent.putExtra("rid", getRid());
        intent.putExtra("action", "open_list");
        // setFlags replaces any earlier flags; CLEAR_TOP makes an existing overview instance in
        // the task come to the top instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
        setAnimation(c);
    }

    /**
     * Applies no transition by default; it is called after startActivity because
     * overridePendingTransition has to follow the launch.
     */
    protected void setAnimation(Context c) {
    }

}
