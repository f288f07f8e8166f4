/*
 * Chooses the first screen: the guide when GuideModel says it should be shown, otherwise a
 * reopened home activity with flag mask 17, passing the same optional item to either.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.guide.GuideModel;

final public class OpenInitialScreenActor extends Actor {

    private final Item mItem;

    /* package */ OpenInitialScreenActor(Parameters params) {
        this(params, null);
    }

    /* package */ OpenInitialScreenActor(Parameters params, Item item) {
        super(params);
        mItem = item;
    }

    @Override
    public void execute(Context context) {
        final GuideModel guideModel = new GuideModel(context);
        if (guideModel.shouldShowGuide()) {
            ActorFactory.createOpenGuideActor(mItem).execute(context);
        } else {
            // The mask is passed unchanged to the reopen actor's addFlags.
            ActorFactory.createReopenHomeActivityActor(17, mItem).execute(context);
        }
    }

}
