/*
 * Watches a RecyclerView and, when an attached child matches the start or end Request, posts that
 * request's callback after a short debounce. Checks run when a child attaches and when scrolling
 * goes idle. They also run when scrolling passes a distance threshold, reaches an edge, or reports
 * a zero-dy layout pass. Nothing is observed until attachListeners is called, and detachListeners
 * also drops pending callbacks. Requests can be swapped at any time, and replacing one cancels the
 * old one's pending callback.
 */
package ru.vellanix.proximabox.widget.recyclerview;

import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollObserver {

    private static final String TAG = "EndlessScroll";

    private static final float DEFAULT_DELTA_DIP = 64;
    private static final long DEBOUNCE_MILLIS = 50L;

    private final RecyclerView mRecyclerView;
    /**
     * 64 dp converted to pixels for this display; at density 2.0 this gives 128 px of accumulated
     * scroll between checks.
     */
    private final int mMaxDelta;
    private final Handler mHandler;
    private Request mStartRequest;
    private Request mEndRequest;
    private boolean mAttachedListeners;

    public ScrollObserver(final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;

        Resources res = recyclerView.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        mMaxDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_DELTA_DIP, dm);
        // The no-argument Handler binds to the Looper of the constructing thread, so posted
        // callbacks run on that thread.
        mHandler = new Handler();
    }

    public void attachListeners() {
        // The flag keeps repeated calls from registering the same listeners twice.
        if (!mAttachedListeners) {
            mAttachedListeners = true;
            mRecyclerView.addOnScrollListener(mOnScrollListener);
            mRecyclerView.addOnChildAttachStateChangeListener(mOnChildAttachStateChangeListener);

        }
    }

    public void detachListeners() {
        if (mAttachedListeners) {
            mAttachedListeners = false;
            // A null token removes every pending callback, so nothing fires after detaching.
            mHandler.removeCallbacksAndMessages(null);
            mRecyclerView.removeOnChildAttachStateChangeListener(mOnChildAttachStateChangeListener);
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    public void setStartRequest(final Request startRequest) {
        // Setting the same instance again is a no-op; passing null cancels the old request's
        // pending callback and leaves the slot empty.
        if (mStartRequest != startRequest) {
            if (mStartRequest != null) {
                mHandler.removeCallbacks(mStartRequest.callback);
            }

            mStartRequest = startRequest;
        }
    }

    public void setEndRequest(final Request endRequest) {
        if (mEndRequest != endRequest) {
            if (mEndRequest != null) {
                mHandler.removeCallbacks(mEndRequest.callback);
            }

            mEndRequest = endRequest;
        }
    }

    private void checkLayoutManagerItemViews() {
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // A missing layout manager is treated as having no children, so no check runs.
        final int childCount = layoutManager == null ? 0 : layoutManager.getChildCount();

        if (childCount > 0) {
            View childView;
            for (int i = 0; i < childCount; ++i) {
                childView = layoutManager.getChildAt(i);
                checkItemViewAndPost(childView);
            }
        }
    }

    private void checkItemViewAndPost(final View view) {
        final RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        // Holders with NO_POSITION are skipped because their adapter position is unknown, so
        // position-based requests could not judge them.
        if (viewHolder != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (mStartRequest != null && mStartRequest.match(viewHolder)) {
                // Removing before posting debounces the callback: repeated matches within 50 ms
                // collapse into a single run, 50 ms after the last match.
                mHandler.removeCallbacks(mStartRequest.callback);
                mHandler.postDelayed(mStartRequest.callback, DEBOUNCE_MILLIS);
            }

            if (mEndRequest != null && mEndRequest.match(viewHolder)) {
                mHandler.removeCallbacks(mEndRequest.callback);
                mHandler.postDelayed(mEndRequest.callback, DEBOUNCE_MILLIS);
            }
        }
    }

    /**
     * Linear search over the layout manager's children, compared by identity.
     */
    private boolean isInLayoutManager(final View view) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int childCount;
        if (layoutManager == null) {
            childCount = 0;
        } else {
            childCount = layoutManager.getChildCount();
        }

        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                if (layoutManager.getChildAt(i) == view) {
                    return true;
                }
            }
        }

        return false;
    }

    private final RecyclerView.OnChildAttachStateChangeListener mOnChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(final View view) {
            // Only views already counted among the layout manager's children are checked.
            if (isInLayoutManager(view)) {
                checkItemViewAndPost(view);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(final View view) {
            // NOT SUPPORTED
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        // Net vertical scroll since the last check, reset whenever a check runs.
        private int mDeltaY;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mDeltaY = 0;
                checkLayoutManagerItemViews();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mDeltaY += dy;

            // A check runs when the net scroll exceeds mMaxDelta in either direction, on a zero-dy
            // callback (RecyclerView sends these after a layout changes the visible range), or
            // when the list sits at an edge. With a 128 px threshold, scrolls of 50, 50 and 40 px
            // trigger on the third.
            if (Math.abs(mDeltaY) > mMaxDelta || dy == 0 || isOverScroll(recyclerView)) {
                mDeltaY = 0;
                checkLayoutManagerItemViews();
            }
        }
    };

    // True at the top of the list or when scrolled to its very end
    private static boolean isOverScroll(final RecyclerView recyclerView) {
        // An offset of 0 or less means the top. Otherwise the end is reached when offset plus
        // extent equals range, e.g. offset 1200, extent 800, range 2000.
        final int scrollOffset  = recyclerView.computeVerticalScrollOffset();

        if (scrollOffset > 0) {
            final int scrollRange   = recyclerView.computeVerticalScrollRange();
            final int scrollExtent  = recyclerView.computeVerticalScrollExtent();
            if ((scrollOffset + scrollExtent) != scrollRange) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the same instance, so the callback stored in a Request is the one later passed to
     * removeCallbacks.
     */
    private static Runnable createHandlerCallback(final Runnable r) {
        // the runnable is used as is, without the logging wrapper
        return r;
    }

    private static void invokeCallback(final Runnable r) {
        Log.d(TAG, "invoke callback");
        r.run();
    }

    public abstract static class Request {

        /**
         * Serves as the Handler token, and cancellation matches by identity, so this must stay the
         * same object from posting to removal.
         */
        final Runnable callback;

        public Request(final Runnable callback) {
            this.callback = callback;
        }

        public abstract boolean match(RecyclerView.ViewHolder viewHolder);
    }

    public static final class ItemViewTypeRequest extends Request {

        private final int mType;

        public ItemViewTypeRequest(final int type, final Runnable callback) {
            super(createHandlerCallback(callback));
            mType = type;
        }

        @Override
        public boolean match(final RecyclerView.ViewHolder viewHolder) {
            // Matches on view type alone, so every holder of that type, at any position, triggers
            // the request.
            return mType == viewHolder.getItemViewType();
        }
    }

    public static final class ItemIdRequest extends Request {

        private final long mId;

        public ItemIdRequest(final long id, final Runnable callback) {
            super(createHandlerCallback(callback));

            // Holders report NO_ID when the adapter has no stable ids, so a NO_ID request would
            // match every holder. The check follows super because the super call must come first.
            if (id == RecyclerView.NO_ID) {
                throw new IllegalStateException();
            }

            mId = id;
        }

        @Override
        public boolean match(RecyclerView.ViewHolder viewHolder) {
            return mId == viewHolder.getItemId();
        }

    }
}
