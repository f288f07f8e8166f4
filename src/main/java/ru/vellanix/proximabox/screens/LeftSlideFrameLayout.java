/*
 * Slides the layout in from the left to translationX 0 and out to the left by its own width, using
 * a decelerating entry and an accelerating exit. It runs an optional callback when the motion
 * ends.
 */
package ru.vellanix.proximabox.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Анимация появления - выезд слева.
 * Анимация закрытия - выезд влево.
 */
public final class LeftSlideFrameLayout extends FrameLayout {

    private static final int ANIMATION_DURATION_MS = 300;
    private static final Interpolator ENTER_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator EXIT_INTERPOLATOR = new AccelerateInterpolator();

    public LeftSlideFrameLayout(Context context) {
        super(context);
    }

    public LeftSlideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public LeftSlideFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(@Nullable Runnable onEndAction) {
        // Clearing the listener before cancel stops a cancelled earlier animation from calling its
        // own end callback.
        animate().setListener(null);
        animate().cancel();
        // withLayer renders the view through a hardware layer only for the length of the
        // animation.
        animate().withLayer()
                .translationX(0f)
                .setInterpolator(ENTER_INTERPOLATOR)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onEndAction != null) {
                            onEndAction.run();
                        }
                    }
                })
                .start();
    }

    public void hide(@Nullable Runnable onEndAction, boolean animate) {
        animate().cancel();
        if (animate) {
            // Slides left by the full width: for a width of 400 px the view ends at -400, fully
            // past the left edge.
            animate().withLayer()
                    .translationX(-getWidth())
                    .setDuration(ANIMATION_DURATION_MS)
                    .setInterpolator(EXIT_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (onEndAction != null) {
                                onEndAction.run();
                            }
                        }
                    })
                    .start();
        } else {
            // Jumps there at once and runs the callback synchronously; before the first layout
            // getWidth is 0, so the view stays in place.
            setTranslationX(-getWidth());
            if (onEndAction != null) {
                onEndAction.run();
            }
        }
    }
}
