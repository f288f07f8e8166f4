/*
 * Holds an immutable, case-resolved key that the adapter binds to a view: the glyph to draw, the
 * character typed when it is chosen, and the font resource to draw it with.
 */
package ru.vellanix.proximabox.widget.reelkeyboard;

final class KeyboardSymbol {

    private final char mScreen;

    private final char mReal;

    private final int mFont;

    KeyboardSymbol(final char screen,
                   final char real,
                   final int font) {
        this.mScreen = screen;
        this.mReal = real;
        this.mFont = font;
    }

    char getScreen() {
        return mScreen;
    }

    char get() {
        return mReal;
    }

    int getFont() {
        return mFont;
    }
}
