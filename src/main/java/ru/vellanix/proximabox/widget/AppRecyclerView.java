/*
 * A RecyclerView whose scrolling can be switched off and which reports adapter content changes to
 * one listener. A flag gates each scroll call, fling, nested scroll start and touch or generic
 * motion event, and turning it off also stops any running scroll. An internal data observer is
 * moved from the old adapter to the new one on each setAdapter or swapAdapter. The listener is
 * told about adapter swaps and about full changes, insertions and removals.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ru.vellanix.proximabox.widget.interfaces.OnDataSetChangedListener;

public class AppRecyclerView extends RecyclerView {

    @Nullable
    private OnDataSetChangedListener mOnDataSetChangedListener;

    /**
     * True by default, so the view scrolls normally until setScrollingEnabled(false) is called.
     */
    private boolean mScrollingEnabled = true;

    /**
     * Only full changes, insertions and removals are forwarded; item range changes and moves are
     * not, so in-place edits do not reach the listener.
     */
    private final AdapterDataObserver mAdapterDataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {

            if (mOnDataSetChangedListener != null) {
                // The listener gets the current adapter, not the changed range, so it must work
                // from the adapter's state.
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {

            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }
    };

    public AppRecyclerView(final Context context) {

        super(context);
    }

    public AppRecyclerView(final Context context, final AttributeSet attrs) {

        super(context, attrs);
    }

    public AppRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    public int getScrollState() {
        // Reports idle whenever scrolling is disabled, whatever the underlying state.
        return mScrollingEnabled ? super.getScrollState() : SCROLL_STATE_IDLE;
    }

    @Override
    public void scrollTo(final int x, final int y) {

        if (mScrollingEnabled) {

            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean startNestedScroll(final int axes) {

        // The short-circuit means nested scrolling with parents is never started while scrolling
        // is disabled.
        return mScrollingEnabled && super.startNestedScroll(axes);
    }

    @Override
    public void scrollToPosition(final int position) {

        if (mScrollingEnabled) {

            super.scrollToPosition(position);
        }
    }

    @Override
    public void scrollBy(final int x, final int y) {

        if (mScrollingEnabled) {

            super.scrollBy(x, y);
        }
    }

    @Override
    public void smoothScrollToPosition(final int position) {

        if (mScrollingEnabled) {

            super.smoothScrollToPosition(position);
        }
    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {

        if (mScrollingEnabled) {

            super.smoothScrollBy(dx, dy);
        }
    }

    @Override
    public boolean fling(final int velocityX, final int velocityY) {

        // Returns false without flinging, telling the caller that no fling happened.
        return mScrollingEnabled && super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {

        return mScrollingEnabled && super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Returning false while disabled leaves touch events unconsumed, so they go back to the
        // parent.
        return mScrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {


        // Not intercepting while disabled lets child item views still receive taps.
        return mScrollingEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public void setLayoutManager(final LayoutManager layout) {

        super.setLayoutManager(layout);

        // Staggered grids run with no item animator; all other layouts keep or create a
        // DefaultItemAnimator.
        if (layout instanceof StaggeredGridLayoutManager) {

            setItemAnimator(null);
        } else {

            // Reuses the current animator when it already is a DefaultItemAnimator, so its other
            // settings are kept.
            final DefaultItemAnimator itemAnimator = (getItemAnimator() instanceof DefaultItemAnimator) ?
                    (DefaultItemAnimator) getItemAnimator() : new DefaultItemAnimator();
            // Turns off change animations, so updated items are rebound in place without the
            // cross-fade.
            itemAnimator.setSupportsChangeAnimations(false);
            setItemAnimator(itemAnimator);
        }
    }

    @Override
    public void swapAdapter(final Adapter adapter, final boolean removeAndRecycleExistingViews) {

        // Unregistering before super and registering after it keeps the observer only on the
        // current adapter; with a null adapter, no observer stays registered.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mAdapterDataObserver);
        }

        super.swapAdapter(adapter, removeAndRecycleExistingViews);

        if (getAdapter() != null) {
            getAdapter().registerAdapterDataObserver(mAdapterDataObserver);
        }

        // The listener is told on every swap, including a swap to null, since a swap alone fires
        // no data observer callback.
        if (mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onDataSetChanged(getAdapter());
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {

        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mAdapterDataObserver);
        }

        super.setAdapter(adapter);

        if (getAdapter() != null) {
            getAdapter().registerAdapterDataObserver(mAdapterDataObserver);
        }

        if (mOnDataSetChangedListener != null) {
            // As in swapAdapter, each adapter change, including a change to null, is reported once
            // here.
            mOnDataSetChangedListener.onDataSetChanged(getAdapter());
        }
    }

    public void setOnDataSetChangedListener(final @Nullable OnDataSetChangedListener listener) {

        // A newly set listener is not called until the next data change or adapter change.
        mOnDataSetChangedListener = listener;
    }

    public void setScrollingEnabled(final boolean enabled) {

        mScrollingEnabled = enabled;
        // Stops an ongoing fling or smooth scroll at once, since the gated methods only block new
        // scrolls.
        if (!mScrollingEnabled) {
            stopScroll();
        }
    }
}
