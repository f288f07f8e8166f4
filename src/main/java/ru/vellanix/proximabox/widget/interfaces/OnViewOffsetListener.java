/*
 * Callback reporting a view together with a float offset value for it.
 */
package ru.vellanix.proximabox.widget.interfaces;

import android.view.View;

public interface OnViewOffsetListener {
    void onViewOffset(View v, float offset);
}
