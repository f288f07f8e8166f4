/*
 * Applies a font resource to a TextView and turns on anti-aliased, subpixel-positioned text;
 * setFont does both, while setAmoledPaintFlags only sets the flags.
 */
package ru.vellanix.proximabox.utility;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

public final class Fonts {

    private Fonts() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void setFont(TextView textView, @FontRes int fontResId) {
        // getFont loads the font synchronously; the flags are OR-ed in, so those already set are
        // kept.
        textView.setTypeface(ResourcesCompat.getFont(textView.getContext(), fontResId));
        setAmoledPaintFlags(textView);
    }

    public static void setAmoledPaintFlags(TextView textView) {
        // Включает сглаживание и субпиксельную отрисовку текста
        textView.setPaintFlags(textView.getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
