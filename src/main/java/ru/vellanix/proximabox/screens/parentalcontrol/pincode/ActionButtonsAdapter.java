/*
 * List adapter for the pin screen's action buttons. It binds each ActionButton to a holder and
 * clears the holder's callback when the view is recycled. It turns a holder click into onClick
 * with the ActionButton at that holder's current position.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

public final class ActionButtonsAdapter extends SimpleListAdapter<ActionButton, ActionButtonViewHolder> {

    @Nullable
    private OnActionButtonClickListener mActionButtonClickListener;

    public void setActionButtonClickListener(@Nullable OnActionButtonClickListener actionButtonClickListener) {
        mActionButtonClickListener = actionButtonClickListener;
    }

    @NonNull
    @Override
    public ActionButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActionButtonViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull ActionButtonViewHolder holder, ActionButton item, int position) {
        holder.bind(item, this::onHolderClick);
    }

    @Override
    public void onViewRecycled(@NonNull ActionButtonViewHolder holder) {
        // Recycled holders drop their callback, so a view waiting in the pool cannot report a
        // click.
        holder.unbind();
    }

    @Override
    protected boolean areItemsSame(@NonNull ActionButton oldItem, @NonNull ActionButton newItem) {
        // Buttons are matched by id only; ActionButtonsFactory derives that id from the button
        // name, or from the title when the name is null.
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    private void onHolderClick(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        // A holder being removed reports position -1, so out-of-range positions are ignored
        // instead of being passed to getItem.
        if (mActionButtonClickListener != null && pos > -1 && pos < getItemCount()) {
            mActionButtonClickListener.onClick(getItem(pos));
        }
    }

    public interface OnActionButtonClickListener {
        void onClick(ActionButton button);
    }
}
