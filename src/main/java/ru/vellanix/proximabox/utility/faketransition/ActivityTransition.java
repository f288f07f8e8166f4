/*
 * Fluent builder that collects the target view, offsets, duration and finish callback, then starts
 * the enter animation using the thumbnail data carried in the source intent's extras. Call with,
 * then the setters in any order, then start; start hands everything to TransitionAnimation and
 * wraps its move data in the returned exit object.
 */
package ru.vellanix.proximabox.utility.faketransition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.vellanix.proximabox.utility.faketransition.core.MoveData;
import ru.vellanix.proximabox.utility.faketransition.core.TransitionAnimation;

public class ActivityTransition {

    private Intent fromIntent;
    private View toView;
    private int horizontalOffset;
    private int verticalOffset;
    /**
     * Default animation length in milliseconds when duration is never called.
     */
    private int duration = 1000;
    private Runnable onFinishAnimation;

    private ActivityTransition(Intent fromIntent) {
        this.fromIntent = fromIntent;
    }

    public static ActivityTransition with(Intent fromIntent) {
        return new ActivityTransition(fromIntent);
    }

    public ActivityTransition to(View toView) {
        this.toView = toView;
        return this;
    }

    public ActivityTransition withHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
        return this;
    }

    public ActivityTransition withVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
        return this;
    }

    public ActivityTransition duration(int duration) {
        this.duration = duration;
        return this;
    }

    public ActivityTransition onFinish(Runnable onFinishAnimation) {
        this.onFinishAnimation = onFinishAnimation;
        return this;
    }

    /**
     * Precondition: to must have been called first, since the context is taken from the target
     * view and a null view fails here.
     */
    public ExitActivityTransition start() {
        Context context = toView.getContext();
        Bundle bundle = fromIntent.getExtras();

        // The animation itself begins later, on the view's next pre-draw, so the returned move
        // data has its target fields filled only then.
        MoveData moveData = TransitionAnimation.startAnimation(context, toView, bundle,
                duration, onFinishAnimation, horizontalOffset, verticalOffset);

        return new ExitActivityTransition(moveData);
    }
}
