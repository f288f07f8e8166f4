/*
 * Holds one search result row, a VerticalListItemView showing the item title. A click is forwarded
 * to the listener bound at that moment.
 */
package ru.vellanix.proximabox.screens.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.widget.VerticalListItemView;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

final class ListItemViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private final VerticalListItemView mView;

    private OnHolderClickListener mClickListener;

    public ListItemViewHolder(ViewGroup parent) {
        super(createView(parent));
        // The cast holds because createView always builds a VerticalListItemView.
        mView = (VerticalListItemView) itemView;
        mView.setOnClickListener(view -> {
            // Reading the field at click time lets unbind silence clicks from views waiting to be
            // recycled.
            OnHolderClickListener listener = mClickListener;
            if (listener != null) {
                listener.onHolderClick(this);
            }
        });
    }

    public void bind(ListItem item, OnHolderClickListener listener) {
        mView.setText(item.getTitle());
        mClickListener = listener;
    }

    @Override
    public void unbind() {
        // Called by ListAdapter.onViewRecycled.
        mClickListener = null;
    }

    private static View createView(ViewGroup parent) {
        return new VerticalListItemView(parent.getContext());
    }
}
