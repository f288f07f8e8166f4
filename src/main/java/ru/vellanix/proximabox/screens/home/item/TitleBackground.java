/*
 * Wraps the title background drawable in a ClipDrawable that clips horizontally from the start
 * edge, and sets its level once. Only the part of the drawable that the level selects, measured
 * from the start edge, is drawn.
 */
package ru.vellanix.proximabox.screens.home.item;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import ru.vellanix.proximabox.R;

public class TitleBackground extends ClipDrawable {

    private static final int VISIBILITY_LEVEL = 9346;

    public TitleBackground(Context context) {
        super(createDrawable(context), Gravity.START, ClipDrawable.HORIZONTAL);
        setLevel(VISIBILITY_LEVEL);
    }

    private static Drawable createDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.home_tape_title_background);
    }
}
