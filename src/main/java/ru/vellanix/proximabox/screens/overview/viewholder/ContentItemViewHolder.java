/*
 * Holds one TapeItemView, created in code, for a horizontal content row. bind fills it from a
 * ContentItem and unbind clears it. The click listener is installed once in the constructor and
 * reads mClickListener only when a click happens, so bind and unbind just swap the field. A click
 * between unbind and the next bind does nothing.
 */
package ru.vellanix.proximabox.screens.overview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.screens.overview.entity.ContentItem;
import ru.vellanix.proximabox.screens.overview.view.TapeItemView;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

public final class ContentItemViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private final TapeItemView mTapeItemView;
    private OnHolderClickListener mClickListener;

    public ContentItemViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));
        mTapeItemView = (TapeItemView) itemView;

        // The lambda reads the field on each click instead of capturing a listener, so rebinding
        // never needs a new view listener.
        mTapeItemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onHolderClick(this);
            }
        });
    }

    public void bind(ContentItem item, OnHolderClickListener clickListener) {
        mTapeItemView.setPlaceholder(item.getPlaceholderResId());
        mTapeItemView.setImage(item.getImage());
        mTapeItemView.setText(item.getText());
        mClickListener = clickListener;
    }

    @Override
    public void unbind() {
        // Only the image and the listener are reset; the placeholder and text stay until the next
        // bind overwrites them.
        mTapeItemView.setImage(null);
        mClickListener = null;
    }

    private static View createView(ViewGroup parent) {
        final TapeItemView tapeItemView = new TapeItemView(parent.getContext());
        // The width wraps the item's own size and the height fills the row.
        tapeItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tapeItemView;
    }
}
