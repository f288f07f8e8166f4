/*
 * Text view that applies the Fonts paint flags when built and offers setters for the font family
 * and a pixel text size.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import ru.vellanix.proximabox.utility.Fonts;

public class FontTextView extends AppCompatTextView {

    public FontTextView(final Context context) {
        this(context, null);
    }

    public FontTextView(final Context context, final AttributeSet attrs) {
        // Passes 0 as the style attribute, so no default text view style from the theme is
        // applied.
        this(context, attrs, 0);
    }

    public FontTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Fonts.setAmoledPaintFlags(this);
    }

    public void setFontFamily(final int fontFamily) {
        Fonts.setFont(this, fontFamily);
    }

    /**
     * Unlike setTextSize(float), which reads its value as sp, this takes raw pixels.
     */
    public void setTextSizePx(final float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
