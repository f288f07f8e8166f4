/*
 * Pairs the characters a keyboard shows with a flag for whether it offers a space key, and gives
 * value equality over both. The symbols array is stored and returned as passed, with no copy, so
 * equals, hashCode and toString read its current contents.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import java.util.Arrays;

final class KeyboardLayout {
    private final char[] symbols;
    private final boolean spaceAvailable;

    public KeyboardLayout(final char[] symbols, final boolean spaceAvailable) {
        this.symbols = symbols;
        this.spaceAvailable = spaceAvailable;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof KeyboardLayout)) return false;
        final KeyboardLayout other = (KeyboardLayout) o;
        // Arrays.equals compares element by element, so two layouts built from separate arrays
        // holding the same characters are equal.
        if (!Arrays.equals(this.getSymbols(), other.getSymbols())) return false;
        if (this.isSpaceAvailable() != other.isSpaceAvailable()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + Arrays.hashCode(this.getSymbols());
        // 79 and 97 give the two flag values different contributions, and hashCode uses the same
        // two fields as equals, so equal layouts hash alike.
        result = result * PRIME + (this.isSpaceAvailable() ? 79 : 97);
        return result;
    }

    @Override
    public String toString() {
        return "KeyboardLayout(symbols=" + Arrays.toString(this.getSymbols()) + ", spaceAvailable=" + this.isSpaceAvailable() + ")";
    }

    public char[] getSymbols() {
        return this.symbols;
    }

    public boolean isSpaceAvailable() {
        return this.spaceAvailable;
    }
}
