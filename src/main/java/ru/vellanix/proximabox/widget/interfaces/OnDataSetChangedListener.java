/*
 * Callback receiving the RecyclerView adapter whose data set is reported as changed.
 */
package ru.vellanix.proximabox.widget.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDataSetChangedListener {
    void onDataSetChanged(RecyclerView.Adapter adapter);
}
