/*
 * Lists the keyboard's character sets, each flagged as caseable and as uppercase. English and
 * Russian come in upper- and lowercase pairs that the case methods convert between. SPECIAL and
 * NUMBERS are not caseable, so every case conversion returns them unchanged. ALL_CHARSETS holds
 * every constant.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import java.util.EnumSet;
import java.util.Set;

public enum KeyboardCharset {

    EN_UPPERCASE(true, true),
    EN_LOWERCASE(true, false),

    RU_UPPERCASE(true, true),
    RU_LOWERCASE(true, false),

    SPECIAL(false, false),
    NUMBERS(false, false);

    /**
     * EnumSet.allOf returns a modifiable set, so a change made by any caller is seen by all.
     */
    public static final Set<KeyboardCharset> ALL_CHARSETS =
            EnumSet.allOf(KeyboardCharset.class);

    private final boolean isCaseable;
    private final boolean isUppercase;

    KeyboardCharset(boolean isCaseable, boolean isUppercase) {
        this.isCaseable = isCaseable;
        this.isUppercase = isUppercase;
    }

    boolean isCaseable() {
        return isCaseable;
    }

    boolean isUppercase() {
        return isUppercase;
    }

    /**
     * The early return handles non-caseable and already-uppercase constants, so the switch only
     * sees caseable lowercase ones; such a constant with no case here would throw AssertionError.
     */
    KeyboardCharset toUppercase() {
        if (!isCaseable || isUppercase) {
            return this;
        }
        switch (this) {
            case EN_LOWERCASE:
                return EN_UPPERCASE;
            case RU_LOWERCASE:
                return RU_UPPERCASE;
            default:
                throw new AssertionError();
        }
    }

    KeyboardCharset toLowercase() {
        if (!isCaseable || !isUppercase) {
            return this;
        }
        switch (this) {
            case EN_UPPERCASE:
                return EN_LOWERCASE;
            case RU_UPPERCASE:
                return RU_LOWERCASE;
            default:
                throw new AssertionError();
        }
    }

    /**
     * e.g. EN_LOWERCASE becomes EN_UPPERCASE and back again, while NUMBERS stays NUMBERS.
     */
    KeyboardCharset invertCase() {
        if (!isCaseable) {
            return this;
        }
        return isUppercase ? toLowercase() : toUppercase();
    }
}
