package ru.vellanix.proximabox.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that leaves the same gaps, in pixels, around every item and paints nothing. A
 * list with only a bottom gap gets that much space under each of its items.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public SpacingDecoration() {
    }

    public SpacingDecoration(final int left, final int top, final int right, final int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Only stores the value; it applies from the next layout pass.
     */
    public void setBottom(final int bottom) {
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
