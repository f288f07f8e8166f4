/*
 * Callback receiving a typed ViewHolder and whether its view now has focus.
 */
package ru.vellanix.proximabox.widget.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnHolderViewFocusChangeListener<T extends RecyclerView.ViewHolder> {
    void onHolderViewFocusChanged(T holder, boolean hasFocus);
}
