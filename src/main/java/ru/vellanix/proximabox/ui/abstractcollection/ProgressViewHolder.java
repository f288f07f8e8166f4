/*
 * Holder for the progress row, which inflates a fixed layout and never binds any data.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;

public final class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));
    }

    @NonNull
    private static View createView(@NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing parent
        // still applies its layout parameters.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_horizontal_list_progress_item, parent, false);
    }
}
