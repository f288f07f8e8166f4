/*
 * Holds an IconifiedMenuItemView for a RecyclerView. Click and focus listeners are attached once
 * in the constructor and read the callback fields when the event arrives. Because of that, each
 * bind only swaps the callbacks, and events received while the callbacks are null are dropped.
 * bind sets the title and icon, and unbind clears the callbacks and the image.
 */
package ru.vellanix.proximabox.screens.tv.list.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.screens.tv.list.entity.IconifiedItem;
import ru.vellanix.proximabox.screens.tv.list.view.IconifiedMenuItemView;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;
import ru.vellanix.proximabox.widget.interfaces.OnHolderViewFocusChangeListener;

public final class IconifiedItemViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private IconifiedMenuItemView mView;
    private OnHolderClickListener mClickListener;
    private OnHolderViewFocusChangeListener mFocusChangeListener;

    public IconifiedItemViewHolder(ViewGroup parent) {
        // createView is static because it runs before the superclass constructor finishes, when
        // instance members cannot be used.
        super(createView(parent));
        mView = (IconifiedMenuItemView) itemView;
        mView.setOnClickListener(v -> {
            // Copying the field to a local means the null check and the call use the same value.
            final OnHolderClickListener l = mClickListener;
            if (l != null) l.onHolderClick(IconifiedItemViewHolder.this);
        });
        mView.setOnFocusChangeListener((v, hasFocus) -> {
            final OnHolderViewFocusChangeListener l = mFocusChangeListener;
            if (l != null) l.onHolderViewFocusChanged(IconifiedItemViewHolder.this, hasFocus);
        });
    }

    public void bind(final IconifiedItem item, final OnHolderClickListener clickListener, final OnHolderViewFocusChangeListener focusChangeListener) {
        mClickListener = clickListener;
        mFocusChangeListener = focusChangeListener;

        mView.setText(item.getTitle());
        mView.setImage(item.getIconUrl());
    }

    @Override
    public void unbind() {
        mClickListener = null;
        // A null URL skips resizing in setImage and is handed to setImageFromUrl to clear the
        // icon.
        mView.setImage(null);
        mFocusChangeListener = null;
    }

    @NonNull
    private static View createView(final ViewGroup parent) {
        final Context context = parent.getContext();
        // The view is not attached to parent; RecyclerView adds it later. Its layout params come
        // from the view's own init.
        return new IconifiedMenuItemView(context);
    }
}
