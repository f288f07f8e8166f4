package ru.vellanix.proximabox.utility.faketransition;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ru.vellanix.proximabox.utility.faketransition.core.TransitionBundleFactory;

/**
 * Fluent starter of a screen that can animate from the view it was opened from: the view's
 * on-screen rectangle goes into the intent's extras, where ActivityTransition reads it.
 */
public class ActivityTransitionLauncher {

    private final Activity activity;
    private View fromView;

    private ActivityTransitionLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionLauncher with(Activity activity) {
        return new ActivityTransitionLauncher(activity);
    }

    public ActivityTransitionLauncher from(View fromView) {
        this.fromView = fromView;
        return this;
    }

    /**
     * from() must have been called first. The offsets are passed to TransitionData along with the
     * view.
     */
    public void launch(Intent intent, int horizontalOffset, int verticalOffset) {
        intent.putExtras(TransitionBundleFactory.createTransitionBundle(activity, fromView,
                horizontalOffset, verticalOffset));
        activity.startActivity(intent);
    }
}
