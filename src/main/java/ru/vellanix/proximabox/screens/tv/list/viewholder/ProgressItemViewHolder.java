/*
 * Holds a list row that only shows the progress layout; it has no data to bind and no listeners.
 */
package ru.vellanix.proximabox.screens.tv.list.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;

public final class ProgressItemViewHolder extends RecyclerView.ViewHolder {

    public ProgressItemViewHolder(ViewGroup parent) {
        super(createView(parent));
    }

    @NonNull
    private static View createView(final ViewGroup parent) {
        final Context context = parent.getContext();
        // Passing parent with attachToRoot false resolves the layout params against the parent,
        // while RecyclerView attaches the view itself.
        return LayoutInflater.from(context).inflate(R.layout.layout_tv_guide_progress_item, parent, false);
    }

}
