package ru.vellanix.proximabox.utility;

import android.content.Context;
import android.util.TypedValue;

public final class Dimension {

    private Dimension() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Converts dp to pixels for the context's display, e.g. 40 dp is 80 px on an xhdpi screen.
     */
    public static float toPixels(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
