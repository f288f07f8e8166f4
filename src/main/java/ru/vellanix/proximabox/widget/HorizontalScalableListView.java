/*
 * Horizontal leanback grid that makes room for children that grow beyond their laid-out width.
 * Each attached ScaleableView child gets a listener. Any scale change or attach schedules
 * updateViewTranslations for the next animation frame, which reads every child's width increment
 * and shifts children sideways with translationX so a grown child does not overlap its neighbours
 * or the list's end. Layout positions are left alone; only translations change.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.leanback.widget.HorizontalGridView;

public class HorizontalScalableListView extends HorizontalGridView {

    /**
     * One shared instance so removeCallbacks can cancel a pending run.
     */
    private final Runnable mUpdateViewTranslatonsRunnable = this::updateViewTranslations;

    /**
     * Per-child increments for the current pass, indexed like getChildAt and reused between
     * passes.
     */
    private int[] mChildWidthIncrements = new int[10];

    public HorizontalScalableListView(Context context) {
        super(context);
        init();
    }

    public HorizontalScalableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalScalableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipChildren(false);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Only ScaleableView children report increments and scale changes; other children count as
        // increment 0.
        if (child instanceof ScaleableView) {
            ((ScaleableView)child).setListener((view) -> onViewScaleChanged(view));
        }
        postUpdateViewTranslation();
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        // Clears the listener so a detached view no longer schedules updates.
        if (child instanceof ScaleableView) {
            ((ScaleableView)child).setListener(null);
        }
    }

    private void onViewScaleChanged(View view) {
        postUpdateViewTranslation();
    }

    private void postUpdateViewTranslation() {
        // Removing first keeps several requests within one frame down to a single pass on the next
        // animation frame.
        removeCallbacks(mUpdateViewTranslatonsRunnable);
        postOnAnimation(mUpdateViewTranslatonsRunnable);
    }

    private void updateViewTranslations() {
        final int childCount = getChildCount();
        if (childCount > mChildWidthIncrements.length) {
            // Grows by half again when needed, so 12 children make an 18-slot array; the array
            // never shrinks.
            mChildWidthIncrements = new int[(int) (childCount * 1.5f)];
        }
        final int horizontalSpacing = getHorizontalSpacing();
        // Starts at minus one spacing so n children add only n-1 gaps. Three 100 px children with
        // increments 0, 20, 0 and spacing 10 give -10 + 110 + 130 + 110 = 340.
        int totalChildrenWidth = childCount > 0 ? -horizontalSpacing : 0;
        for (int i = 0; i < childCount; ++i) {
            final View view = getChildAt(i);
            mChildWidthIncrements[i] = view instanceof ScaleableView ? ((ScaleableView)view).getWidthIncrement() : 0;
            totalChildrenWidth += view.getWidth() + mChildWidthIncrements[i] + horizontalSpacing;
        }

        int currentFocusedPosition = -1;
        for (int i = 0; i < childCount; ++i) {
            if (getChildAt(i).isFocused()) {
                currentFocusedPosition = i;
                break;
            }
        }

        final int windowAlignment = getWindowAlignment();
        // When everything fits and the grid aligns to its start edge, children are spread from the
        // left as in the else branch instead of being shifted around the focused one.
        final boolean fixedTranslation = totalChildrenWidth < getWidth() && (windowAlignment == WINDOW_ALIGN_BOTH_EDGE || windowAlignment == WINDOW_ALIGN_LOW_EDGE);
        // With no focused child this also falls through to the plain spread.
        if (currentFocusedPosition != -1 && !fixedTranslation) {
            final View currentFocusedChild = getChildAt(currentFocusedPosition);
            final int currentFocusedIncrement = mChildWidthIncrements[currentFocusedPosition];

            int compensatedFocusedTranslation = 0;
            if (currentFocusedPosition == 0) {
                // The first child also grows to the left, so it moves right by half its increment
                // to keep its left edge in place.
                compensatedFocusedTranslation += currentFocusedIncrement / 2;
            } else { // Handle view end clipping
                final int parentOffset = getWidth() - ViewCompat.getPaddingEnd(this);
                final int childRight = currentFocusedChild.getRight();
                // Skips the end clamp when either value is 0, as for views not yet laid out.
                if (parentOffset != 0 && childRight != 0) {
                    // Overflow past the end padding: width 1000 with end padding 40 gives 960, and
                    // a child ending at 950 with increment 40 reaches 970, so it moves left by 10.
                    final int deltaRight = childRight + (currentFocusedIncrement / 2) - parentOffset;
                    if (deltaRight > 0) {
                        compensatedFocusedTranslation -= deltaRight;
                    }
                }
            }
            currentFocusedChild.setTranslationX(compensatedFocusedTranslation);

            // How far the focused child's left edge moved left, 20 - (-10) = 30 in the example
            // above. Each earlier child shifts left by that plus half its own increment, and the
            // running sum grows by each increment passed.
            int currentTranslation = (currentFocusedIncrement / 2) - compensatedFocusedTranslation;
            for (int i = currentFocusedPosition - 1; i > -1; --i) {
                final int increment = mChildWidthIncrements[i];
                final View view = getChildAt(i);
                view.setTranslationX(-(increment / 2 + currentTranslation));
                currentTranslation += increment;
            }

            // How far the focused child's right edge moved right, 20 + (-10) = 10 in the example;
            // later children are pushed right the same way.
            currentTranslation = (currentFocusedIncrement / 2) + compensatedFocusedTranslation;
            for (int i = currentFocusedPosition + 1; i < childCount; ++i) {
                final int increment = mChildWidthIncrements[i];
                final View view = getChildAt(i);
                view.setTranslationX(increment / 2 + currentTranslation);
                currentTranslation += increment;
            }
        } else {
            // Each child moves right by half its own increment plus the full increments of all
            // children before it. Integer halving drops a pixel for odd increments, so 15 / 2 = 7.
            int currentTranslation = 0;
            for (int i = 0; i< childCount; ++i) {
                final int increment = mChildWidthIncrements[i];
                final View view = getChildAt(i);
                view.setTranslationX(increment / 2 + currentTranslation);
                currentTranslation += increment;
            }
        }
    }

    /**
     * Contract for children that can grow: getWidthIncrement gives the extra width in pixels to
     * make room for, the listener is told when that changes, and resetScale returns the view to
     * its resting size.
     */
    public interface ScaleableView {

        interface Listener {

            void onViewScaleChanged(View view);
        }

        void setListener(Listener listener);

        int getWidthIncrement();

        void resetScale();
    }
}
