/*
 * Drawable helpers that read a drawable's padding and build tinted drawables that leave other
 * users of the same resource untouched. getTintedDrawable wraps the drawable with DrawableCompat,
 * mutates it through mutateSafely, and then applies the tint list with SRC_IN.
 */
package ru.vellanix.proximabox.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableUtility {

    private DrawableUtility() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Returns null when the resource id yields no drawable.
     */
    public static Rect getDrawablePadding(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            return getDrawablePadding(drawable);
        }

        return null;
    }

    @NonNull
    public static Rect getDrawablePadding(Drawable drawable) {
        Rect rect = new Rect();
        // getPadding fills rect, so a drawable without padding leaves it all zeros.
        drawable.getPadding(rect);
        return rect;
    }

    @NonNull
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, ColorStateList stateList) {
        // Mutating before tinting keeps the tint off other drawables that share the same constant
        // state.
        Drawable drawable = mutateSafely(DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)));
        DrawableCompat.setTintList(drawable, stateList);
        // SRC_IN replaces the drawable's colors with the tint and keeps its alpha shape.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable mutateSafely(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 mutate a fresh copy made from the constant state when one is available
            Drawable.ConstantState state = drawable.getConstantState();
            if (state != null) {
                return state.newDrawable().mutate();
            } else {
                return drawable.mutate();
            }
        } else {
            return drawable.mutate();
        }
    }

}
