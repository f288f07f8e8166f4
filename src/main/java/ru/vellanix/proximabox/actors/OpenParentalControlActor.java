/*
 * Starts the age limit selector for the parameters' id and content context.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector.AgeLimitSelectorActivity;

final class OpenParentalControlActor extends Actor {

    public OpenParentalControlActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        // Reads the raw parameters rather than the null-safe getters, so this actor must be built
        // with non-null parameters.
        final Parameters parameters = getParameters();
        context.startActivity(AgeLimitSelectorActivity.intentBuilder(context)
                .id(parameters.getId())
                .contentContext(parameters.getContext())
                .build()
        );
    }

}
