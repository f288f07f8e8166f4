/*
 * Holds one action button view for the pin screen. bind shows the title and stores the click
 * callback; unbind clears it, after which clicks are ignored.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

final class ActionButtonViewHolder extends RecyclerView.ViewHolder
        implements Bindable {

    private final Button mButton;
    private OnHolderClickListener mClickListener;

    public ActionButtonViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));
        mButton = (Button) itemView;
        // Registered once per view; the current callback is read at click time, so a later bind
        // replaces it without re-registering.
        itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onHolderClick(this);
            }
        });
    }

    /**
     * Only the title is displayed; the id stays on the ActionButton and reaches the listener
     * through the adapter's position lookup.
     */
    public final void bind(ActionButton button, OnHolderClickListener clickListener) {
        mClickListener = clickListener;
        mButton.setText(button.getTitle());
    }

    @Override
    public void unbind() {
        mClickListener = null;
    }

    private static View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.action_button, parent, false);
    }
}
