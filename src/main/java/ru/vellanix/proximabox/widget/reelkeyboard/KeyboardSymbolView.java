/*
 * A fixed-style text view for one reel key. init gives it a centered, non-focusable look with the
 * default font and text size. setSymbol swaps in a KeyboardSymbol's glyph and font, while the
 * enclosing KeyboardView selects it, which makes it bold, and pushes its background and color
 * resources. getCurrentCharacter is how the keyboard learns which character the selected item
 * types.
 */
package ru.vellanix.proximabox.widget.reelkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Compat;
import ru.vellanix.proximabox.widget.FontTextView;

/**
 * Виджет, который рисует на себе символ, текущезадаваемый контроллером.
 * Стили отображения зависят от состояния "activate".
 */
public final class KeyboardSymbolView extends FontTextView {

    private static final int DEFAULT_FONT_FAMILY = R.font.roboto_light;

    /**
     * Null until bound; while null, the view shows no text and reports character 0.
     */
    private KeyboardSymbol mSymbol;

    /**
     * Resource ids last applied, cached so that repeated pushes on each layout pass are skipped;
     * both start at 0.
     */
    private int mSymbolsBackground;

    private int mSymbolsStateColor;

    public KeyboardSymbolView(final Context context) {
        super(context);
        init();
    }

    public KeyboardSymbolView(final Context context,
                       final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardSymbolView(final Context context,
                       final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Отображаем жирный шрифт у выбранного символа.
     *
     * @param selected Флаг выбора.
     */
    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        setFakeBold(selected);
    }

    private void init() {
        setClickable(true);
        // Kept non-focusable so focus stays on the containing KeyboardView, which moves the
        // selection itself.
        setFocusable(false);
        setFocusableInTouchMode(false);

        setFontFamily(DEFAULT_FONT_FAMILY);

        final Resources resources = getResources();
        final float textSize = resources.getDimension(R.dimen.keyboard_symbol_text_size);
        setTextSizePx((int) textSize);

        setGravity(Gravity.CENTER);

        Compat.setTextColorFromAttribute(this, android.R.attr.textColorPrimary);
    }

    /**
     * Returns 0 when nothing is bound; KeyboardView ignores 0 and treats 0x7F from the delete key
     * as a backspace.
     */
    public char getCurrentCharacter() { return mSymbol == null ? 0 : mSymbol.get(); }

    public void setSymbol(final KeyboardSymbol keyboardSymbol) {
        mSymbol = keyboardSymbol;
        screenSymbol();
    }

    private void screenSymbol() {
        if (mSymbol == null) {
            setText(null);
        } else {
            // The font is set on every bind because each symbol carries its own font; for example,
            // space and delete use free_mono.
            setFontFamily(mSymbol.getFont());
            setText(String.valueOf(mSymbol.getScreen()));
        }
    }

    /**
     * Toggles only the fake-bold bit and leaves every other paint flag as it was.
     */
    private void setFakeBold(final boolean selected) {
        final int paintFlags = getPaintFlags();
        final int newPaintFlags = selected ?
                paintFlags | Paint.FAKE_BOLD_TEXT_FLAG :
                paintFlags & ~Paint.FAKE_BOLD_TEXT_FLAG;
        setPaintFlags(newPaintFlags);
    }

    void setSymbolColorStateResource(final int stateColorResId) {
        // Because the cached id starts at 0, a first call with 0 returns here, and the primary
        // text color set in init stays.
        if (mSymbolsStateColor == stateColorResId) {
            return;
        }

        mSymbolsStateColor = stateColorResId;

        // A later switch back to 0 replaces the color state list with plain black.
        if (mSymbolsStateColor == 0) {
            setTextColor(Color.BLACK);
        } else {
            setTextColor(getResources().getColorStateList(mSymbolsStateColor));
        }
    }

    void setSymbolBackgroundResource(final int backgroundResId) {
        if (mSymbolsBackground == backgroundResId) {
            return;
        }

        mSymbolsBackground = backgroundResId;

        // Zero falls back to an empty selector drawable instead of clearing the background.
        if (mSymbolsBackground == 0) {
            setBackgroundResource(R.drawable.empty_selector);
        } else {
            setBackgroundResource(mSymbolsBackground);
        }
    }
}
