/*
 * Opens the tariffs list screen with the parameters' id, context and rid as extras, without extra
 * flags or animation.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.tariffs.TariffsActivity;

public class OpenTariffsListActor extends Actor {

    /* package */ OpenTariffsListActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context c) {
        final Intent intent = new Intent(c, TariffsActivity.class);
        intent.putExtra("id", getId());
        intent.putExtra("context", getContext());
        intent.putExtra("rid", getRid());
        c.startActivity(intent);
    }

}
