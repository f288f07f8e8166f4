/*
 * Describes one keyboard key: the glyph drawn on screen, the character it actually types, a font
 * resource, and whether it is a letter. The adapter turns each one into a lowercase KeyboardSymbol
 * and, for letters, an uppercase one too; the views then display those symbols.
 */
package ru.vellanix.proximabox.widget.reelkeyboard;

final class CharacterInfo {

    private final char mScreen;
    private final char mReal;
    private final int mFont;
    private final boolean mIsLetter;

    public CharacterInfo(final char screen,
                         final char real,
                         final int font,
                         final boolean isLetter) {
        this.mScreen = screen;
        this.mReal = real;
        this.mFont = font;
        this.mIsLetter = isLetter;
    }

    /**
     * Used for ordinary keys whose shown and typed characters are the same, such as the digit,
     * punctuation and letter sets.
     */
    CharacterInfo(final char symbol,
                  final int font,
                  final boolean isLetter) {
        this(symbol, symbol, font, isLetter);
    }

    public char getScreen() {
        return mScreen;
    }

    public char getReal() {
        return mReal;
    }

    public int getFont() {
        return mFont;
    }

    public boolean isLetter() {
        return mIsLetter;
    }

    /**
     * Compares all four fields, the same ones hashCode mixes, so equal objects always get equal
     * hashes.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CharacterInfo)) {
            return false;
        }
        final CharacterInfo info = (CharacterInfo) o;
        if (getScreen() != info.getScreen()) {
            return false;
        }
        if (getReal() != info.getReal()) {
            return false;
        }
        if (getFont() != info.getFont()) {
            return false;
        }
        return isLetter() == info.isLetter();
    }

    @Override
    public int hashCode() {
        return (((getScreen() + 59) * 59 + getReal()) * 59 + getFont()) * 59 + (isLetter() ? 79 : 97);
    }

    @Override
    public String toString() {
        return "CharacterInfo(mScreen=" + getScreen() + ", mReal=" + getReal() + ", mFont=" + getFont() + ", mIsLetter="
                + isLetter() + ")";
    }

    /**
     * Both characters are converted, so the shown and typed letter stay in the same case; digits
     * and punctuation pass through Character.toUpperCase unchanged.
     */
    KeyboardSymbol createUppercaseSymbol() { return new KeyboardSymbol(Character.toUpperCase(mScreen), Character.toUpperCase(mReal), mFont); }

    /**
     * rebuildKeyboardSymbols calls this for every key, letter or not, so non-letters always come
     * out through this path.
     */
    KeyboardSymbol createSymbol() {
        return new KeyboardSymbol(Character.toLowerCase(mScreen), Character.toLowerCase(mReal), mFont);
    }
}
