/*
 * Opens the overview list for the parameters' id, context and rid, always with the clear flag set
 * to true.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.overview.OverviewOpenManager;

public class OpenListActor extends Actor {

    OpenListActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context c) {
        OverviewOpenManager.openOverview(c, null, getId(), getContext(), getRid(), null, true);
    }

}
