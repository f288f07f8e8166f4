/*
 * Selection callback giving the selected position together with the related view.
 */
package ru.vellanix.proximabox.widget.interfaces;

import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(int position, View view);
}
