/*
 * Text field that uses Fonts for paint flags and font family, takes text sizes in raw pixels, and
 * scrolls its text without acting as an input method target.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import ru.vellanix.proximabox.utility.Fonts;

public class FontEditText extends AppCompatEditText {

    public FontEditText(final Context context) {
        this(context, null);
    }

    public FontEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Fonts.setAmoledPaintFlags(this);
    }

    public void setFontFamily(final int fontFamily) {
        Fonts.setFont(this, fontFamily);
    }

    public void setTextSizePx(final float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Replaces the default movement method so the text can be scrolled with arrow keys.
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ScrollingMovementMethod.getInstance();
    }

    /**
     * Returning false tells the framework this view is not a text editor, so no input method
     * connection is set up for it.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }
}
