/*
 * Turns FlexboxItemDecoration into a pure spacer. The parent class sizes item offsets from its
 * drawable's intrinsic width and height, so a private invisible drawable reports the spacing as
 * both dimensions. Drawing is disabled at every level. The drawable is installed once in the
 * constructor and then guarded against replacement, so setSpacing is the only way to change the
 * gap.
 */
package ru.vellanix.proximabox.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxItemDecoration;

public final class FlexboxSpacingItemDecoration extends FlexboxItemDecoration {

    private final SpacingDrawable mSpacingDrawable = new SpacingDrawable(0);

    public FlexboxSpacingItemDecoration(final Context context) {
        super(context);
        // super is called directly because this class overrides setDrawable as a no-op; going
        // through the override would leave the parent without the spacing drawable.
        super.setDrawable(mSpacingDrawable);
    }

    public FlexboxSpacingItemDecoration(final Context context, final int orientation, final int spacing) {
        this(context);
        setOrientation(orientation);
        setSpacing(spacing);
    }

    public void setSpacing(final int spacing) {
        mSpacingDrawable.setSpacing(spacing);
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        // Spacing only, nothing to draw
    }

    @Override
    public void onDrawOver(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.State state) {
        // Spacing only, nothing to draw
    }

    /**
     * Ignoring replacements keeps the spacing drawable in place, since setSpacing writes only to
     * that instance.
     */
    @Override
    public void setDrawable(final Drawable drawable) {
        // The spacing drawable can't be replaced
    }

    /**
     * Transparent drawable whose only job is to report one size as both width and height; with
     * spacing 16, the parent sees a 16 by 16 drawable and offsets items by that amount along the
     * set orientation.
     */
    private static class SpacingDrawable extends Drawable {

        private int mSpacing;

        public SpacingDrawable(final int spacing) {
            mSpacing = spacing;
        }

        public void setSpacing(final int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void draw(final Canvas canvas) {
            // DO NOTHING
        }

        @Override
        public void setAlpha(final int alpha) {
            // DO NOTHING
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
            // DO NOTHING
        }

        @Override
        @SuppressWarnings("deprecation")
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return mSpacing;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSpacing;
        }
    }
}
