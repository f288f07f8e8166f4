/*
 * Click callback giving the item's position together with the view involved.
 */
package ru.vellanix.proximabox.widget.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
