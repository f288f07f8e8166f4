/*
 * An image button that places its drawable at the right edge and centers it vertically, using an
 * image matrix recomputed each time the frame is set.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

final class EndGravityImageButton extends AppCompatImageButton {

    public EndGravityImageButton(Context context) {
        super(context);
    }

    public EndGravityImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndGravityImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // MATRIX scale type is needed for the image matrix set below to take effect; any other
        // scale type computes its own placement.
        setScaleType(ScaleType.MATRIX);
        boolean changed = super.setFrame(l, t, r, b);
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            // Offsets come from the intrinsic size, e.g. a 100×60 frame with a 24×24 drawable
            // gives dx 76 and dy 36, a shift of (76, 18); a drawable larger than the frame gives
            // negative offsets.
            int dx = (r - l) - drawable.getIntrinsicWidth();
            int dy = (b - t) - drawable.getIntrinsicHeight();
            Matrix matrix = new Matrix();

            // align the image to the right edge and center it vertically

            matrix.postTranslate(dx, dy / 2);
            setImageMatrix(matrix);
        }
        return changed;
    }
}
