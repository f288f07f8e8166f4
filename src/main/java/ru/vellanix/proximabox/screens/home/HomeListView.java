/*
 * A focus-driven ListView for the home screen that scrolls the chosen row to a third of the free
 * height, scales it, and pushes neighbouring rows apart. The selection and focus callbacks track
 * mSelectedView and its vertical offset, which is half the extra height the scale adds.
 * updateChildOffsets then moves rows above the selection up and rows below it down, and
 * attachViewToParent repeats that for rows attached during a scroll. Key events are also forwarded
 * to the selected row, and adapter changes are reported through OnDataSetChangedListener.
 */
package ru.vellanix.proximabox.screens.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.animations.AnimationHelper2;

/**
 * Registers itself as its own selection and scroll listener in init, so replacing either listener
 * from outside stops the selection tracking and scroll-state updates below.
 */
public final class HomeListView extends ListView
        implements AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener {

    private static final int IN_DURATION = 200;
    private static final int OUT_DURATION = 200;
    private static final float MAX_DELTA = 0.0f;
    /**
     * With both scale factors at 1.0, calculateOffset yields 0 and the scale animations keep rows
     * at their natural size.
     */
    private static final float MAX_SCALE_FACTOR = 1.0f;
    private static final int TRANSITION_DURATION = 200;
    private static final AnimationHelper2 ANIMATION_HELPER = new AnimationHelper2(IN_DURATION, OUT_DURATION);
    private static final float MIN_SCALE_FACTOR = 1.0f;
    private static final Interpolator IN_INTERPOLATOR;
    private static final Interpolator OUT_INTERPOLATOR;
    private static final int SCROLLING_DURATION = 200;

    static {
        IN_INTERPOLATOR = new LinearInterpolator();
        OUT_INTERPOLATOR = IN_INTERPOLATOR;
    }

    /**
     * Half of the height the selected row gains when scaled; rows above move up by it and rows
     * below move down by it. It is reset to zero when focus is lost or nothing is selected.
     */
    private float mSelectedViewVerticalOffset;
    /**
     * Last state reported by onScrollStateChanged; attachViewToParent adjusts translation only
     * while this is not idle.
     */
    private int mScrollState;
    private View mSelectedView;
    private OnDataSetChangedListener mOnDataSetChangedListener;

    /**
     * Both callbacks report the current adapter, so the listener sees content changes as well as
     * invalidation.
     */
    private final DataSetObserver mAdapterDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }

        @Override
        public void onInvalidated() {
            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }
    };

    public HomeListView(final Context context) {
        super(context);
        init();
    }

    public HomeListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDivider(null);
        setSelector(R.drawable.empty_selector);
        setOnItemSelectedListener(this);
        // Row spacing comes from the divider height; the divider drawable itself is removed above.
        setDividerHeight((int) getResources().getDimension(R.dimen.home_tape_row_margin));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Focus stays on the list itself, which is why isFocused() is checked below and why the
        // selected row receives keys only through dispatchKeyEvent.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setOnScrollListener(this);

        setWillNotDraw(true);
        setCacheColorHint(0);
        setScrollingCacheEnabled(false);
    }

    @Override
    protected final void attachViewToParent(final View child, final int index, final ViewGroup.LayoutParams layoutParams) {
        super.attachViewToParent(child, index, layoutParams);

        // Rows attached in mid-scroll would otherwise keep a stale translation; this gives them
        // the same shift updateChildOffsets applies. The offset is nonzero only when the list is
        // focused, has a selected row and at least two children; a row inserted at index 0 or
        // before the selected row moves up, any other moves down, and the selected row itself gets
        // 0.
        if (mScrollState != SCROLL_STATE_IDLE) {
            int offset = 0;
            if (mSelectedView != null && isFocused() && child != mSelectedView && getChildCount() >= 2) {
                offset = (int) mSelectedViewVerticalOffset;
                if (index == 0 || (index >= 0 && index < indexOfChild(mSelectedView))) {
                    offset = -offset;
                }
            }

            child.setTranslationY(offset);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Every key event is handed to the selected row first; its result is ignored, so the list
        // still handles navigation normally.
        if (mSelectedView != null) {
            mSelectedView.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Gaining focus activates the selected row and recomputes its offset; losing it
        // deactivates the row and collapses the gap. Either way the neighbours then animate to
        // their new translation.
        if (gainFocus) {
            if (mSelectedView != null) {
                setActivated(mSelectedView, true);
                mSelectedViewVerticalOffset = calculateOffset(mSelectedView);
            }
        } else {
            if (mSelectedView != null) {
                setActivated(mSelectedView, false);
            }
            mSelectedViewVerticalOffset = 0f;
        }

        updateChildOffsets(true);
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The previous row is deactivated before the new one is taken, so this path never leaves
        // two rows scaled at once.
        if (mSelectedView != null) {
            setActivated(mSelectedView, false);
            mSelectedView = null;
            mSelectedViewVerticalOffset = 0;
        }

        if (view != null) {
            mSelectedView = view;
            if (isFocused()) {
                setActivated(mSelectedView, true);
            }
            mSelectedViewVerticalOffset = calculateOffset(mSelectedView);

            // Without focus the jump is immediate. The row top is placed a third of the free
            // height down: a 900 px list with a 300 px row scrolls it to 200 px from the top.
            final int duration = hasFocus() ? SCROLLING_DURATION : 0;
            smoothScrollToPositionFromTop(position, (getHeight() - view.getMeasuredHeight()) / 3, duration);

            final int itemCount = parent.getCount();
            // For two or three items the offsets are updated here directly, and animated only when
            // there are exactly two.
            if (isFocused() && (itemCount == 2 || itemCount == 3)) {
                updateChildOffsets(itemCount == 2);
            }
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // If nothing is selected then don't apply any offset, return back children positions
        mSelectedViewVerticalOffset = 0;
        updateChildOffsets(true);
    }

    private void updateChildOffsets(final boolean animation) {
        final int selectedItemPosition = getSelectedItemPosition();
        final int offset = (int) mSelectedViewVerticalOffset;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int position = getPositionForView(child);

            // Example with the selection at position 5 and an offset of 12: the row at 3 gets -12,
            // the row at 7 gets +12, and the selected row, or any row whose position is unknown,
            // gets 0.
            int value = 0;
            if (position != INVALID_POSITION && selectedItemPosition != INVALID_POSITION && selectedItemPosition != position) {
                if (position < selectedItemPosition) {
                    value = -offset;
                } else {
                    value = offset;
                }
            }

            if (animation) {
                ViewCompat.animate(child).translationY(value).setDuration(TRANSITION_DURATION).start();
            } else {
                child.setTranslationY(value);
            }

        }
    }

    /**
     * Half the growth of the measured height under the maximum scale, so a row scaled around its
     * vertical centre expands equally up and down. With the current factor of 1.0 a 100 px row
     * gives (100 * 1.0 - 100) / 2 = 0. An unmeasured row gives 0.
     */
    private static float calculateOffset(View view) {
        final int height = view.getMeasuredHeight();
        if (height == 0) {
            return 0;
        }

        return (height * getMaxScaleFactor() - height) * 1f / 2f;
    }

    /**
     * Sets the activated state and scale of any row. A laid-out row animates to the target scale
     * around a pivot at its vertical centre and left edge, but only when the activated state
     * actually changes. A row without size yet gets its scale set directly on every call, so it is
     * already correct once laid out.
     */
    public static void setActivated(View view, boolean activated) {
        final boolean changed = (activated != view.isActivated());

        final boolean animable = (view.getHeight() > 0 && view.getWidth() > 0);
        view.setActivated(activated);
        if (changed || animable == false) {
            if (animable) {
                view.setPivotY(view.getMeasuredHeight() / 2f);
                view.setPivotX(0 / 2f);
            }
            if (activated) {
                if (animable) {
                    // AnimationHelper2 derives the duration from how far the current scale is from
                    // the target.
                    final float delta = getMaxScaleFactor() - view.getScaleX();
                    final int duration = ANIMATION_HELPER.getInDuration(delta, MAX_DELTA);

                    ViewCompat.animate(view).scaleX(getMaxScaleFactor()).scaleY(getMaxScaleFactor()).setInterpolator(IN_INTERPOLATOR).setDuration(duration).start();
                } else {
                    view.setScaleX(getMaxScaleFactor());
                    view.setScaleY(getMaxScaleFactor());
                }
            } else {
                if (animable) {
                    final float delta = view.getScaleX() - MIN_SCALE_FACTOR;
                    final int duration = ANIMATION_HELPER.getInDuration(delta, MAX_DELTA);

                    ViewCompat.animate(view).scaleX(MIN_SCALE_FACTOR).scaleY(MIN_SCALE_FACTOR).setInterpolator(OUT_INTERPOLATOR).setDuration(duration).start();
                } else {
                    view.setScaleX(MIN_SCALE_FACTOR);
                    view.setScaleY(MIN_SCALE_FACTOR);
                }
            }
        }
    }

    public final void setOnDataSetChangedListener(final OnDataSetChangedListener listener) {
        mOnDataSetChangedListener = listener;
    }

    @Override
    public final void setAdapter(final ListAdapter adapter) {
        // Unregister from the old adapter before the base class drops it, then register with the
        // new one, so the observer listens to exactly one adapter. The listener is told afterwards
        // even when the new adapter is null.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mAdapterDataObserver);
        }

        super.setAdapter(adapter);

        if (getAdapter() != null) {
            getAdapter().registerDataSetObserver(mAdapterDataObserver);
        }

        if (mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onDataSetChanged(getAdapter());
        }
    }

    public static float getMaxScaleFactor() {
        return MAX_SCALE_FACTOR;
    }

    @Override
    public final int getMaxScrollAmount() {
        return 0;
    }

    /**
     * Receives the current adapter, possibly null, after setAdapter and on each change or
     * invalidation of the adapter's data.
     */
    public interface OnDataSetChangedListener {
        void onDataSetChanged(ListAdapter adapter);
    }
}
