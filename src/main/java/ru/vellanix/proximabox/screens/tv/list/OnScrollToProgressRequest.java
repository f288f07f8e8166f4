/*
 * Matches a progress row sitting at the chosen end of the adapter, and hands the runnable to the
 * ScrollObserver base request.
 */
package ru.vellanix.proximabox.screens.tv.list;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.vellanix.proximabox.screens.tv.list.entity.ItemType;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

public final class OnScrollToProgressRequest extends ScrollObserver.Request {

    public static final int START = 0;
    public static final int END = 1;

    private static final int PROGRESS_TYPE = ItemType.PROGRESS.toInt();

    @IntDef(value = {START, END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {}

    private final @Position int mPositionType;
    private final RecyclerView.Adapter mAdapter;

    public OnScrollToProgressRequest(@Position int positionType, RecyclerView.Adapter adapter, Runnable runnable) {
        super(runnable);

        mPositionType = positionType;
        mAdapter = adapter;
    }

    @Override
    public boolean match(RecyclerView.ViewHolder holder) {

        if (holder.getItemViewType() != PROGRESS_TYPE) {

            return false;
        }

        final int position = holder.getAdapterPosition();

        // Example: with 12 rows, an END request matches only a progress holder at position 11 and
        // a START request only one at 0; a holder at position -1 matches neither.
        return (mPositionType == START && position == 0)
            || (mPositionType == END && position == (mAdapter.getItemCount() - 1))
        ;
    }
}
