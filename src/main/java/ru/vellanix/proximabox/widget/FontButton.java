/*
 * Button that applies the paint flags from Fonts when it is created and lets callers change its
 * font family through Fonts.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ru.vellanix.proximabox.utility.Fonts;

public class FontButton extends AppCompatButton {

    public FontButton(final Context context) {
        this(context, null);
    }

    public FontButton(final Context context, final AttributeSet attrs) {
        // Passes the AppCompat button style attribute so the theme's default button look still
        // applies.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public FontButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Fonts.setAmoledPaintFlags(this);
    }

    public void setFontFamily(final int fontFamily) {
        Fonts.setFont(this, fontFamily);
    }
}
