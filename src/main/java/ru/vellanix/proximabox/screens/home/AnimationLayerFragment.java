/*
 * Loads a fragment's transition animator from the given resource when the default returns none.
 * The fragment's view is drawn in a hardware layer during the animation and goes back to no layer
 * when it ends or is cancelled.
 */
package ru.vellanix.proximabox.screens.home;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import androidx.fragment.app.Fragment;

public class AnimationLayerFragment extends Fragment {

    /**
     * Both callbacks drop the layer, so it is released whether the animation completes or is
     * interrupted; getView may already be null by then.
     */
    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            final View v = getView();
            if (v != null) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            final View v = getView();
            if (v != null) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    };

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = super.onCreateAnimator(transit, enter, nextAnim);
        if (animator == null && nextAnim != 0) {
            // The resource must inflate to an AnimatorSet, otherwise this cast throws.
            final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animator = set;
            View v = getView();
            // Without a view no layer is set, so no listener is needed to reset it.
            if (v != null) {
                // render the view in a hardware layer while it animates
                v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                set.addListener(mAnimatorListener);
            }
        }

        return animator;
    }
}
