/*
 * Builds six keyboard layouts once, at class initialization, from fixed character strings, and
 * returns the same shared instance on every call. Each string becomes one symbol per char. The
 * uppercase layouts come from uppercasing the lowercase strings, so digits and other uncased
 * characters carry over unchanged. Only the number layout has no space key.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import java.util.Locale;

final class KeyboardLayoutFactory {

    private static final String CYRILLIC_CHARS = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя1234567890";
    private static final String LATIN_CHARS = "abcdefghijklmnopqrstuvwxyz@.1234567890";
    private static final String NUMBER_CHARS = "1234567890";
    private static final String SPECIAL_SYMBOLS_CHARS = "!\"#$%&\u2019()*+,-./:;<=>@[\\]^_`{|}~?";

    /**
     * The string constants are compile-time constants, so building these layouts during static
     * initialization sees them regardless of declaration order.
     */
    private static final KeyboardLayout CYRILLIC_LOWERCASE_LAYOUT = createCyrillicLowercaseLayout();
    private static final KeyboardLayout CYRILLIC_UPPERCASE_LAYOUT = createCyrillicUppercaseLayout();
    private static final KeyboardLayout LATIN_LOWERCASE_LAYOUT = createLatinLowercaseLayout();
    private static final KeyboardLayout LATIN_UPPERCASE_LAYOUT = createLatinUppercaseLayout();
    private static final KeyboardLayout NUMBER_LAYOUT = createNumberLayout();
    private static final KeyboardLayout SPECIAL_SYMBOLS_LAYOUT = createSpecialSymbolsLayout();

    /**
     * Every caller gets the same instance, and getSymbols hands out its backing array, so that
     * array must be treated as read-only.
     */
    public KeyboardLayout cyrillicLowercaseLayout() {
        return CYRILLIC_LOWERCASE_LAYOUT;
    }

    public KeyboardLayout cyrillicUppercaseLayout() {
        return CYRILLIC_UPPERCASE_LAYOUT;
    }

    public KeyboardLayout latinLowercaseLayout() {
        return LATIN_LOWERCASE_LAYOUT;
    }

    public KeyboardLayout latinUppercaseLayout() {
        return LATIN_UPPERCASE_LAYOUT;
    }

    public KeyboardLayout numberLayout() {
        return NUMBER_LAYOUT;
    }

    public KeyboardLayout specialSymbolsLayout() {
        return SPECIAL_SYMBOLS_LAYOUT;
    }

    private static KeyboardLayout createCyrillicLowercaseLayout() {
        final char[] symbols = CYRILLIC_CHARS.toCharArray();
        final boolean spaceAvailable = true;
        return new KeyboardLayout(symbols, spaceAvailable);
    }

    private static KeyboardLayout createCyrillicUppercaseLayout() {
        // The 33 letters are uppercased, with ё becoming Ё, and the ten digits stay as they are,
        // so the layout keeps 43 symbols like the lowercase one.
        final char[] symbols = CYRILLIC_CHARS.toUpperCase().toCharArray();
        final boolean spaceAvailable = true;
        return new KeyboardLayout(symbols, spaceAvailable);
    }

    private static KeyboardLayout createLatinLowercaseLayout() {
        final char[] symbols = LATIN_CHARS.toCharArray();
        final boolean spaceAvailable = true;
        return new KeyboardLayout(symbols, spaceAvailable);
    }

    private static KeyboardLayout createLatinUppercaseLayout() {
        // Locale.ROOT makes the mapping independent of the device locale, so 'i' always becomes
        // 'I'; '@', '.' and the digits are unchanged, giving 38 symbols.
        final char[] symbols = LATIN_CHARS.toUpperCase(Locale.ROOT).toCharArray();
        final boolean spaceAvailable = true;
        return new KeyboardLayout(symbols, spaceAvailable);
    }

    private static KeyboardLayout createNumberLayout() {
        final char[] symbols = NUMBER_CHARS.toCharArray();
        // Digits only: ten symbols and no space key.
        final boolean spaceAvailable = false;
        return new KeyboardLayout(symbols, spaceAvailable);
    }

    private static KeyboardLayout createSpecialSymbolsLayout() {
        final char[] symbols = SPECIAL_SYMBOLS_CHARS.toCharArray();
        final boolean spaceAvailable = true;
        return new KeyboardLayout(symbols, spaceAvailable);
    }
}
