/*
 * Holds a VerticalListItemView for a RecyclerView and binds only the item title. As in the other
 * holders, the click and focus listeners are set once in the constructor and read the callback
 * fields at event time, so bind just replaces the callbacks and events are ignored while they are
 * null. unbind clears only the callbacks; the title stays until the next bind.
 */
package ru.vellanix.proximabox.screens.tv.list.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.screens.tv.list.entity.RegularItem;
import ru.vellanix.proximabox.widget.VerticalListItemView;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;
import ru.vellanix.proximabox.widget.interfaces.OnHolderViewFocusChangeListener;

public final class RegularItemViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private VerticalListItemView mView;
    private OnHolderClickListener mClickListener;
    private OnHolderViewFocusChangeListener mFocusChangeListener;

    public RegularItemViewHolder(ViewGroup parent) {
        super(createView(parent));
        // The cast is safe because createView always returns a VerticalListItemView.
        mView = (VerticalListItemView) itemView;
        mView.setOnClickListener(v -> {
            final OnHolderClickListener l = mClickListener;
            if (l != null) l.onHolderClick(RegularItemViewHolder.this);
        });
        mView.setOnFocusChangeListener((v, hasFocus) -> {
            final OnHolderViewFocusChangeListener l = mFocusChangeListener;
            if (l != null) l.onHolderViewFocusChanged(RegularItemViewHolder.this, hasFocus);
        });
    }

    public void bind(final RegularItem regularItem, final OnHolderClickListener clickListener, final OnHolderViewFocusChangeListener focusChangeListener) {
        mClickListener = clickListener;
        mFocusChangeListener = focusChangeListener;

        mView.setText(regularItem.getTitle());
    }

    @Override
    public void unbind() {
        mClickListener = null;
        mFocusChangeListener = null;
    }

    @NonNull
    private static View createView(final ViewGroup parent) {
        final Context context = parent.getContext();
        // Built from the parent's context and not attached; RecyclerView adds the view to the
        // list.
        return new VerticalListItemView(context);
    }

}
