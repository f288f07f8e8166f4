/*
 * Holds a ProgramItemView for a RecyclerView, using the same once-attached listeners that forward
 * to whichever callbacks the last bind stored. bind fills the time, title and image, then maps the
 * item's state onto the checked and enabled flags. unbind clears the callbacks and the image.
 */
package ru.vellanix.proximabox.screens.tv.list.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.screens.tv.list.entity.ProgramItem;
import ru.vellanix.proximabox.screens.tv.list.view.ProgramItemView;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;
import ru.vellanix.proximabox.widget.interfaces.OnHolderViewFocusChangeListener;

public final class ProgramItemViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private ProgramItemView mView;
    private OnHolderClickListener mClickListener;
    private OnHolderViewFocusChangeListener mFocusChangeListener;

    public ProgramItemViewHolder(ViewGroup parent) {
        super(createView(parent));
        mView = (ProgramItemView) itemView;
        mView.setOnClickListener(v -> {
            final OnHolderClickListener l = mClickListener;
            if (l != null) l.onHolderClick(ProgramItemViewHolder.this);
        });
        mView.setOnFocusChangeListener((v, hasFocus) -> {
            OnHolderViewFocusChangeListener l = mFocusChangeListener;
            if (l != null) l.onHolderViewFocusChanged(ProgramItemViewHolder.this, hasFocus);
        });
    }

    public void bind(final ProgramItem item, final OnHolderClickListener clickListener, final OnHolderViewFocusChangeListener focusChangeListener) {
        mClickListener = clickListener;
        mFocusChangeListener = focusChangeListener;

        // The time is set before the title. setTimeText first pads the previous item's stale
        // title, and then setText pads the new title using the new time width.
        mView.setTimeText(item.getTime());
        mView.setText(item.getTitle());
        mView.setImage(item.getIconUrl());
        // CURRENT (1): checked, PAST (2): enabled, anything else: disabled
        if(item.getState() == ProgramItem.CURRENT) {
            mView.setChecked(true);
            mView.setEnabled(true);
        } else {
            mView.setChecked(false);
            mView.setEnabled(item.getState() == ProgramItem.PAST);
        }
    }

    @Override
    public void unbind() {
        mClickListener = null;
        mFocusChangeListener = null;
        mView.setImage(null);
    }

    @NonNull
    private static View createView(final ViewGroup parent) {
        final Context context = parent.getContext();
        return new ProgramItemView(context);
    }
}
