/*
 * Fires its callback when a bound holder sits near the start or end of the adapter and the item at
 * that edge has the progress view type. ScrollObserver calls match for each holder it checks, so
 * the request stays silent while the edge item is ordinary content.
 */
package ru.vellanix.proximabox.widget.recyclerview;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Calls callback when top or last item view type is equal to specific type used for progress
 */
public final class OnScrollToProgressRequest extends ScrollObserver.Request {

    public static final int START = 0;
    public static final int END = 1;
    /**
     * Width of the window at the chosen edge inside which a holder counts as close enough.
     */
    private static final int TOLERANCE_COUNT = 10;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {START, END})
    public @interface Position {}

    private final RecyclerView.Adapter mAdapter;
    private final int mPositionType;
    private final int mProgressType;

    public OnScrollToProgressRequest(@Position final int positionType, final int progressType, final RecyclerView.Adapter adapter, final Runnable r) {
        super(r);
        mPositionType = positionType;
        mProgressType = progressType;
        mAdapter = adapter;
    }

    @Override
    public boolean match(final RecyclerView.ViewHolder viewHolder) {
        final int itemCount = mAdapter.getItemCount();
        // An empty adapter has no edge item, so nothing matches.
        if (itemCount > 0) {
            final int itemViewType;
            if (mPositionType == START) {
                itemViewType = mAdapter.getItemViewType(0);
                if (itemViewType == mProgressType) {
                    final int adapterPosition = viewHolder.getAdapterPosition();
                    // The START window covers positions 0 through 9.
                    return adapterPosition < TOLERANCE_COUNT;
                }
            } else if (mPositionType == END) {
                itemViewType = mAdapter.getItemViewType(itemCount - 1);
                if (itemViewType == mProgressType) {
                    final int adapterPosition = viewHolder.getAdapterPosition();
                    // The comparison is strict: with 25 items, positions 16 through 24 match, one
                    // fewer than the START window. An unknown position type falls through to
                    // false.
                    return adapterPosition > itemCount - TOLERANCE_COUNT;
                }
            }
        }
        return false;
    }
}
