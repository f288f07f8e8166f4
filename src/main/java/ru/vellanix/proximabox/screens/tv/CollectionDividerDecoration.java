/*
 * Draws a vertical divider between neighbouring children of a RecyclerView, after the children
 * themselves are drawn. The drawable comes from the theme's dividerVertical attribute, and if the
 * theme gives none, nothing is drawn. Each divider is centred half the item spacing to the left of
 * a child's decorated bounds, except for the child at adapter position 0. It starts below a fixed
 * top offset and fades with the alpha of the children on both sides of it.
 */
package ru.vellanix.proximabox.screens.tv;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;

public final class CollectionDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{R.attr.dividerVertical};
    private final Drawable mDrawable;
    private final Rect mBounds = new Rect();
    private final int mPaddingTop;
    private final int mDrawableHalfWidth;
    private final int mItemsHalfSpacing;

    public CollectionDividerDecoration(final Context context, final int itemsSpacing) {
        final Resources res = context.getResources();
        // Both dimensions are added as floats and truncated once, so 7.5 + 8.5 gives 16 rather
        // than 7 + 8 = 15.
        mPaddingTop = (int) (res.getDimension(R.dimen.tv_collection_divider_padding_top) + res.getDimension(R.dimen.tv_collection_vertical_padding));
        // The cast applies before the division, so a 3.6 px width becomes 3 and then 1; the
        // divider spans twice this value, so odd widths lose a pixel.
        mDrawableHalfWidth = (int) res.getDimension(R.dimen.tv_collection_divider_width) / 2;
        // The divider sits in the middle of the gap between items, so only half the spacing is
        // stepped back from the child's left edge.
        mItemsHalfSpacing = itemsSpacing / 2;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDrawable = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (mDrawable == null) {
            return;
        }

        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Starting at 1 guarantees a previous child at i - 1, whose alpha the divider needs.
        for (int i = 1, size = parent.getChildCount(); i < size; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position != 0) {
                if (position != RecyclerView.NO_POSITION) {
                    // Divider is drawn to the left of every collection except the first one
                    lm.getDecoratedBoundsWithMargins(child, mBounds);
                    // The top follows the child's own top padding and vertical translation, so the
                    // divider moves with an animated child; the bottom comes from the decorated
                    // bounds.
                    final int top = child.getTop() + child.getPaddingTop()
                            + Math.round(child.getTranslationY()) + mPaddingTop;
                    final int bottom = mBounds.bottom;
                    // This is the divider's centre line: with a decorated left of 200, no
                    // translation and a half spacing of 5, it lies at x = 195, and a half width of
                    // 1 gives bounds 194 to 196.
                    final int right = mBounds.left + Math.round(child.getTranslationX()) -
                            mItemsHalfSpacing;
                    final int left = right - mDrawableHalfWidth;
                    final int rightFinal = right + mDrawableHalfWidth;
                    mDrawable.setBounds(left, top, rightFinal, bottom);
                    // Divider alpha follows both neighbouring collections
                    final float prevAlpha = parent.getChildAt(i - 1).getAlpha();
                    final float alpha = child.getAlpha();
                    // Alpha 1.0 next to alpha 0.5 gives round(127.5) = 128, so the divider is only
                    // fully opaque when both neighbours are.
                    mDrawable.setAlpha(Math.round(alpha * 255.0f * prevAlpha));
                    mDrawable.draw(c);
                }
            }
        }
    }
}
