/*
 * Click callback typed to a specific RecyclerView ViewHolder subclass, receiving that holder.
 */
package ru.vellanix.proximabox.widget.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnHolderClickListener<T extends RecyclerView.ViewHolder> {
    void onHolderClick(T holder);
}
