/*
 * ButterKnife binding that fills the holder's grid view, progress view and the three column widths
 * from the inflated view and its resources. unbind clears only the two view references and leaves
 * the width values in place; calling it a second time throws.
 */
package ru.vellanix.proximabox.screens.tv;

import android.content.res.Resources;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class CollectionViewHolder_ViewBinding implements Unbinder {
    private CollectionViewHolder target;

    public CollectionViewHolder_ViewBinding(CollectionViewHolder target, View source) {
        this.target = target;

        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", VerticalGridView.class);
        target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
        Resources res = source.getContext().getResources();
        // getDimensionPixelSize rounds to whole pixels, unlike the (int) getDimension truncation
        // the holder uses elsewhere.
        target.mSmallContentWidth = res.getDimensionPixelSize(R.dimen.tv_collection_small_width);
        target.mMediumContentWidth = res.getDimensionPixelSize(R.dimen.tv_collection_medium_width);
        target.mLargeContentWidth = res.getDimensionPixelSize(R.dimen.tv_collection_large_width);
    }

    @Override
    public void unbind() {
        CollectionViewHolder target = this.target;
        // Clearing target here makes a second unbind fail fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentView = null;
        target.mProgress = null;
    }
}
