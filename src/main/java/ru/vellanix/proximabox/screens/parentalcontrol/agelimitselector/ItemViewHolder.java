/*
 * View holder for one age-limit row, shown as a button inside a flexbox-laid-out list. bind sets
 * the text, the selected state, the width and the click callback; unbind drops the callback, so
 * clicks on a detached holder do nothing.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

final class ItemViewHolder extends RecyclerView.ViewHolder
        implements Bindable {

    private final Button mButton;
    private OnHolderClickListener mClickListener;

    public ItemViewHolder(ViewGroup parent) {
        super(createView(parent));
        mButton = (Button) itemView;
        // The view listener is registered once and reads whatever callback the latest bind stored,
        // so rebinding only swaps the field.
        itemView.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onHolderClick(this);
            }
        });
    }

    public void bind(ListItem item, OnHolderClickListener clickListener) {
        mClickListener = clickListener;

        mButton.setText(item.getText());
        mButton.setSelected(item.isActive());

        // The cast assumes the parent RecyclerView uses a FlexboxLayoutManager; any other layout
        // params type would throw ClassCastException here.
        FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) mButton.getLayoutParams();
        int newWidth = item.isWide() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

        // Params are reassigned only when the width actually changes, which avoids a layout
        // request on every rebind.
        if (lp.width != newWidth) {
            lp.width = newWidth;
            mButton.setLayoutParams(lp);
        }
    }

    @Override
    public void unbind() {
        mClickListener = null;
    }

    private static View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_age_selector_item, parent, false);
    }
}
