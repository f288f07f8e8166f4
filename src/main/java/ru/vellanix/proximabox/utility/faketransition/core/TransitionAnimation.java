/*
 * Runs a fake shared-element enter animation: the target view is shrunk and shifted onto a start
 * rectangle taken from TransitionData, then grown linearly to its laid-out size and position.
 * startAnimation fills the start fields of a MoveData at once and defers the rest to a one-shot
 * pre-draw listener, which reads the view's real screen rectangle and calls runEnterAnimation.
 * Each frame rewrites the view's layout size and translation through updateView, and an optional
 * callback is posted shortly after the set duration.
 */
package ru.vellanix.proximabox.utility.faketransition.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class TransitionAnimation {

    private static final String TAG = "Transition";

    public static MoveData startAnimation(Context context, View view, Bundle data, int duration,
                                          Runnable onFinishAnimation, int horizontalOffset, int verticalOffset) {

        TransitionData transitionData = new TransitionData(context, data);

        final MoveData moveData = new MoveData();

        moveData.toView = view;
        moveData.duration = duration;

        // Offsets enlarge the start rectangle on every side: a thumbnail at left 20, width 100
        // with horizontal offset 10 starts at left 10, width 120.
        moveData.fromTop = transitionData.thumbnailTop  - verticalOffset;
        moveData.fromLeft = transitionData.thumbnailLeft  - horizontalOffset;
        moveData.fromWidth = transitionData.thumbnailWidth + 2 * horizontalOffset;
        moveData.fromHeight = transitionData.thumbnailHeight + 2 * verticalOffset;

        // The target position is only known once the view is laid out, so it is read
        // in a one-shot pre-draw listener.
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed before anything else so the listener runs exactly once even
                        // though later layout requests trigger more pre-draws.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Fill in the "end" positions in the move data.
                        int[] screenLocation = new int[2];
                        view.getLocationOnScreen(screenLocation);
                        moveData.toTop = screenLocation[1];
                        moveData.toLeft = screenLocation[0];
                        moveData.toWidth = view.getWidth();
                        moveData.toHeight = view.getHeight();

                        // Run the animation
                        runEnterAnimation(moveData, onFinishAnimation);

                        // Returning true lets the current frame draw rather than cancelling it.
                        return true;
                    }
                });

        return moveData;
    }

    private static void runEnterAnimation(final MoveData data, Runnable onFinishAnimation) {
        final View view = data.toView;

        // Update the layout size and position of the "zoomed in" view so that it will expand from
        // the size and location of the thumbnail to its final size and position.
        final int fromWidth = data.fromWidth;
        final int fromHeight = data.fromHeight;
        final int finalWidth = data.toWidth;
        final int finalHeight = data.toHeight;
        // Size and position differences between the start and the end state
        final int widthDiff = finalWidth - fromWidth;
        final int heightDiff = finalHeight - fromHeight;
        // The view stays at its laid-out position and is moved by translation instead; from left
        // 50 and to left 200 give -150, so the view first appears at 50 on screen.
        final int leftOffset = data.fromLeft - data.toLeft;
        final int topOffset = data.fromTop - data.toTop;


        // Snaps the view to the start size before the first frame so it does not flash at full
        // size.
        updateView(view, fromWidth, fromHeight);

        view.setTranslationX(leftOffset);
        view.setTranslationY(topOffset);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(data.duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Interpolate size and translation towards the final state.
                float progress = valueAnimator.getAnimatedFraction();
                // Width and height are truncated to ints, so each frame changes layout params and
                // forces a fresh layout pass.
                updateView(view,
                        (int) (fromWidth + (progress * widthDiff)),
                        (int) (fromHeight + (progress * heightDiff)));

                // Translation falls to zero as progress reaches 1, leaving the view exactly at its
                // laid-out spot.
                view.setTranslationX((1 - progress) * leftOffset);
                view.setTranslationY((1 - progress) * topOffset);
            }
        });
        valueAnimator.start();

        // The callback is posted on the view with 40 ms of slack past the duration rather than
        // tied to the animator's end.
        if(onFinishAnimation != null)
            view.postDelayed(onFinishAnimation, data.duration + 40);
    }

    /**
     * Writes the size into the view's existing layout params, so the view must already have params
     * attached.
     */
    private static void updateView(View view, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.requestLayout();

        // Each child of a RecyclerView is asked to lay out again so its items follow the parent's
        // new size.
        if(view instanceof RecyclerView) {
            for(int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                ((RecyclerView) view).getChildAt(i).requestLayout();
            }
        }
    }
}
