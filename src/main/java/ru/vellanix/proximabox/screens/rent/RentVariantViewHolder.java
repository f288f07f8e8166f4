/*
 * Shows one rent option as a button whose text is the item title. A click is reported to whichever
 * holder listener is bound at that moment.
 */
package ru.vellanix.proximabox.screens.rent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

final class RentVariantViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private final Button mButton;

    private OnHolderClickListener mClickListener;

    public RentVariantViewHolder(ViewGroup parent) {
        super(createView(parent));
        mButton = itemView.findViewById(R.id.button);
        // The listener is read when the click happens, so after unbind a click does nothing, and
        // after a rebind it reaches the new listener.
        mButton.setOnClickListener(view -> {
            OnHolderClickListener listener = mClickListener;
            if (listener != null) {
                listener.onHolderClick(this);
            }
        });
    }

    public void bind(ListItem item, OnHolderClickListener listener) {
        mClickListener = listener;
        mButton.setText(item.getTitle());
    }

    @Override
    public void unbind() {
        mClickListener = null;
    }

    private static View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the item view itself.
        return inflater.inflate(R.layout.rent_variant_item_view, parent, false);
    }
}
