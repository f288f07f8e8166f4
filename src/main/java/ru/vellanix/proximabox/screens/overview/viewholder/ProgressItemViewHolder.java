/*
 * Shows a progress indicator as a list item inflated from a layout resource; it has no bind step
 * because it carries no data.
 */
package ru.vellanix.proximabox.screens.overview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;

public final class ProgressItemViewHolder extends RecyclerView.ViewHolder {

    public ProgressItemViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));
    }

    private static View createView(ViewGroup parent) {
        // With attachToRoot false, the view gets the parent's layout params but is not added;
        // RecyclerView attaches it.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_horizontal_list_progress_item, parent, false);
    }
}
