/*
 * Starts the rent screen through its intent builder, passing the id, the title, and the
 * description and transaction types read straight from the actor's parameters object.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.rent.RentActivity;

public class RentActor extends Actor {

    RentActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        // The builder produces the finished intent, so no extras are set here by hand.
        context.startActivity(
            RentActivity.intentBuilder(context)
                .id(getId())
                .title(getTitle())
                .description(getParameters().getDescription())
                .transactionTypes(getParameters().getTransactionTypes())
                .build()
        );
    }
}
