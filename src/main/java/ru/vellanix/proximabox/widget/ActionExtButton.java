/*
 * A font button driven by an Actor: setActor makes the actor the click listener, and model-event
 * subscribers are forwarded to that actor. setActor must come first, because subscriber calls made
 * before it are dropped.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.mvvm.ModelEventListener;

public final class ActionExtButton extends FontButton {

    private Actor mActor;

    public ActionExtButton(Context context) {

        super(context);
    }

    public ActionExtButton(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public ActionExtButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    public void setActor(Actor actor) {

        mActor = actor;
        // The actor is passed to setOnClickListener, so it acts as the click handler; passing null
        // also removes the click handler.
        setOnClickListener(actor);
    }

    public ActionExtButton addSubscriber(ModelEventListener<String, Bundle> listener) {

        // Returns this even when no actor is set, so chained calls keep working but add nothing.
        if (mActor != null) {
            mActor.subscribe(listener);
        }
        return this;
    }

    public void clearSubscribers() {

        if (mActor != null) {
            mActor.unsubscribeAll();
        }
    }
}
