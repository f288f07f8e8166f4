/*
 * Tracks which charset the keyboard shows and which charsets it may switch to, turning caps,
 * language and special-symbol clicks into charset changes and pushing the matching layout and
 * control states to the view. Every switch goes through setCharset, which records the last
 * caseable charset and the last Russian or English charset, so that leaving NUMBERS or SPECIAL can
 * return to them. setCharsets must store the allowed set before switching, because the switching
 * and state logic read mAvailableCharsets. Symbol and backspace clicks are only passed on to an
 * optional listener.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import java.util.EnumSet;
import java.util.Set;

final class KeyboardPresenter implements KeyboardContract.Presenter {

    private final MultilineKeyboardView mView;
    private final KeyboardLayoutFactory mKeyboardLayoutFactory;

    /**
     * Charsets the user may switch to. setCharsets stores the set as passed, with no copy, and
     * every click checks it.
     */
    private Set<KeyboardCharset> mAvailableCharsets;
    private KeyboardCharset mCharset;
    /**
     * Last shown charset that was Russian or English in either case. It stays null until one is
     * shown, and the language button uses it to return from NUMBERS or SPECIAL.
     */
    private KeyboardCharset mLastRuEnCharset;
    /**
     * Last shown charset for which isCaseable was true, or null. The caps button goes back to it
     * from a charset that has no case.
     */
    private KeyboardCharset mLastCaseableCharset;

    private MultilineKeyboardView.OnKeyClickListener mKeyClickListener;

    KeyboardPresenter(final MultilineKeyboardView view, final KeyboardLayoutFactory keyboardLayoutFactory) {
        mView = view;
        mKeyboardLayoutFactory = keyboardLayoutFactory;
        // mCharset is still null here, so the equality check in setCharsets fails and setCharset
        // runs the full update. The view receives a layout at once, and mCharset is non-null from
        // then on.
        this.setCharsets(KeyboardCharset.RU_LOWERCASE, EnumSet.allOf(KeyboardCharset.class));
    }

    @Override
    public void setCharsets(final KeyboardCharset activeCharset, final Set<KeyboardCharset> availableCharsets) {
        // Rejecting this up front keeps the shown charset always inside the allowed set after a
        // setCharsets call.
        if (!availableCharsets.contains(activeCharset)) {
            throw new IllegalArgumentException("availableCharsets must contain activeCharset");
        }

        // mAvailableCharsets must be assigned before setCharset, which reads it through
        // updateControlsState. If activeCharset equals the current charset, setCharset returns
        // early, so control states are recomputed here for the new set.
        this.updateControlsVisibility(availableCharsets);
        mAvailableCharsets = availableCharsets;
        if (mCharset == activeCharset) {
            this.updateControlsState(mCharset, mLastRuEnCharset, mLastCaseableCharset);
        }
        this.setCharset(activeCharset);
    }

    @Override
    public void onCapsButtonClick() {
        // For example, EN_LOWERCASE switches to EN_UPPERCASE when that is allowed; otherwise the
        // click does nothing.
        if (mCharset.isCaseable()) {
            final KeyboardCharset charset = mCharset.invertCase();
            if (mAvailableCharsets.contains(charset)) {
                this.setCharset(charset);
            }
        } else if (mLastCaseableCharset != null) {
            // A later set may lack the last caseable charset; the other language stands in then.
            final KeyboardCharset charset = mAvailableCharsets.contains(mLastCaseableCharset)
                    ? mLastCaseableCharset : this.invertLanguage(mLastCaseableCharset);
            // invertLanguage returns null when neither case of the other language is allowed, and
            // then the click is ignored.
            if (charset != null) {
                this.setCharset(charset);
            }
        }
    }

    @Override
    public void onSpecialSymbolsButtonClick() {
        if (mCharset != KeyboardCharset.SPECIAL && mAvailableCharsets.contains(KeyboardCharset.SPECIAL)) {
            this.setCharset(KeyboardCharset.SPECIAL);
        }
    }

    @Override
    public void onLanguageButtonClick() {
        // Outside Russian and English, the first click only goes back to the last Russian or
        // English charset, in the case it had; the language changes only on a later click.
        if (!this.isRuEnCharset(mCharset)) {
            if (mLastRuEnCharset != null) {
                this.setCharset(mLastRuEnCharset);
            }
        } else {
            // Keeps the case when it can, e.g. RU_UPPERCASE becomes EN_UPPERCASE, or EN_LOWERCASE
            // if only that is allowed.
            final KeyboardCharset charset = this.invertLanguage(mCharset);
            if (charset != null) {
                this.setCharset(charset);
            }
        }
    }

    @Override
    public void onSymbolClick(final char symbol) {
        // With no listener set, clicks are dropped.
        if (mKeyClickListener != null) {
            mKeyClickListener.onSymbolClick(symbol);
        }
    }

    @Override
    public void onBackspackeClick() {
        if (mKeyClickListener != null) {
            mKeyClickListener.onBackspaceClick();
        }
    }

    @Override
    public void setKeyClickListener(final MultilineKeyboardView.OnKeyClickListener listener) {
        mKeyClickListener = listener;
    }

    private void updateControlsVisibility(final Set<KeyboardCharset> availableCharsets) {
        // show or hide language control depending on available charsets
        final boolean containsSeveralLanguages = this.containsSeveralLanguages(availableCharsets);
        mView.setLanguageControlVisibility(containsSeveralLanguages);

        // show or hide special symbols control depending on available charsets
        final boolean containsSpecialSymbols = this.containsSpecialSymbols(availableCharsets);
        // A set holding only SPECIAL hides this control, since there would be no other charset to
        // switch to.
        final boolean specialSymbolsControlVisible = availableCharsets.size() > 1 && containsSpecialSymbols;
        mView.setSpecialSymbolsControlVisibility(specialSymbolsControlVisible);

        // show or hide caps control depending on available charsets
        final boolean containsSeveralCases = this.containsSeveralCases(availableCharsets);
        final boolean containsCaseable = this.containsCaseable(availableCharsets);

        // From SPECIAL, the caps button returns to the last caseable charset, so {RU_LOWERCASE,
        // SPECIAL} shows caps even though only one case exists.
        final boolean capsControlVisibility = containsSeveralCases
                || (containsSpecialSymbols && containsCaseable);
        mView.setCapsControlVisibility(capsControlVisibility);
    }

    private void updateControlsState(final KeyboardCharset activeCharset, final KeyboardCharset lastRuEnCharset,
                                     final KeyboardCharset lastCaseableCharset) {
        final KeyboardCharset ruEnCharset = activeCharset.toLowercase();
        final boolean isRuEnCharset = this.isRuEnCharset(activeCharset);

        // language control state depends on the current or last used language
        final boolean languageControlState = isRuEnCharset
                ? ruEnCharset != KeyboardCharset.RU_LOWERCASE
                : (lastRuEnCharset == null || lastRuEnCharset.toLowercase() == KeyboardCharset.RU_LOWERCASE);
        mView.setLanguageControlState(languageControlState);

        // first caps control flag depends on the current or last used language
        final boolean russianMode;
        // Same rule as above, but with the opposite sense: true for Russian, or for a last Russian
        // or missing charset.
        if (isRuEnCharset) {
            russianMode = activeCharset.toLowercase() == KeyboardCharset.RU_LOWERCASE;
        } else {
            russianMode = lastRuEnCharset == null || lastRuEnCharset.toLowercase() == KeyboardCharset.RU_LOWERCASE;
        }

        // second caps control flag depends on the current case and whether the other case is available
        final boolean capsControlState;
        // If the other case is allowed, the flag is the opposite of the current case; if not, it
        // is the current case. So EN_LOWERCASE gives true with EN_UPPERCASE allowed and false
        // without it.
        if (activeCharset.isCaseable()) {
            if (!mAvailableCharsets.contains(activeCharset.invertCase())) {
                capsControlState = activeCharset.isUppercase();
            } else {
                capsControlState = !activeCharset.isUppercase();
            }
        } else {
            // With no caseable charset shown yet, the flag defaults to true.
            capsControlState = lastCaseableCharset == null || lastCaseableCharset.isUppercase();
        }

        mView.setCapsControlState(russianMode, capsControlState);
    }

    private void setCharset(final KeyboardCharset charset) {
        // Choosing the shown charset again changes nothing and sends nothing to the view. Charsets
        // that are not caseable, or not Russian or English, leave the last-used fields as they
        // were.
        if (mCharset != charset) {

            if (charset.isCaseable()) {
                mLastCaseableCharset = charset;
            }

            if (this.isRuEnCharset(charset)) {
                mLastRuEnCharset = charset;
            }

            mCharset = charset;

            mView.setKeyboardLayout(this.toKeyboardLayout(charset));

            this.updateControlsState(charset, mLastRuEnCharset, mLastCaseableCharset);
        }
    }

    private KeyboardLayout toKeyboardLayout(final KeyboardCharset charset) {
        switch (charset) {
            case NUMBERS: {
                return mKeyboardLayoutFactory.numberLayout();
            }

            case SPECIAL: {
                return mKeyboardLayoutFactory.specialSymbolsLayout();
            }

            case RU_LOWERCASE: {
                return mKeyboardLayoutFactory.cyrillicLowercaseLayout();
            }

            case RU_UPPERCASE: {
                return mKeyboardLayoutFactory.cyrillicUppercaseLayout();
            }

            case EN_LOWERCASE: {
                return mKeyboardLayoutFactory.latinLowercaseLayout();
            }

            case EN_UPPERCASE: {
                return mKeyboardLayoutFactory.latinUppercaseLayout();
            }

            // Reached only if KeyboardCharset has a constant not listed above.
            default: {
                throw new AssertionError();
            }
        }
    }

    /**
     * True when each language is present in at least one case, e.g. {EN_UPPERCASE, RU_LOWERCASE}.
     */
    private boolean containsSeveralLanguages(final Set<KeyboardCharset> availableCharsets) {
        return (availableCharsets.contains(KeyboardCharset.EN_LOWERCASE)
                || availableCharsets.contains(KeyboardCharset.EN_UPPERCASE))
                && (availableCharsets.contains(KeyboardCharset.RU_LOWERCASE)
                || availableCharsets.contains(KeyboardCharset.RU_UPPERCASE));
    }

    private boolean containsSpecialSymbols(final Set<KeyboardCharset> availableCharsets) {
        return availableCharsets.contains(KeyboardCharset.SPECIAL);
    }

    private boolean containsCaseable(final Set<KeyboardCharset> availableCharsets) {
        for (final KeyboardCharset charset : availableCharsets) {
            if (charset.isCaseable()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any language counts, so {RU_LOWERCASE, EN_UPPERCASE} has several cases.
     */
    private boolean containsSeveralCases(final Set<KeyboardCharset> availableCharsets) {
        boolean containsLowercase = false;
        boolean containsUppercase = false;
        for (final KeyboardCharset charset : availableCharsets) {
            if (charset.isCaseable()) {
                if (charset.isUppercase()) {
                    containsUppercase = true;
                } else {
                    containsLowercase = true;
                }
            }
        }

        return containsUppercase && containsLowercase;
    }

    private boolean isRuEnCharset(final KeyboardCharset charset) {
        final KeyboardCharset lowercaseCharset = charset.toLowercase();
        return lowercaseCharset == KeyboardCharset.RU_LOWERCASE || lowercaseCharset == KeyboardCharset.EN_LOWERCASE;
    }

    /**
     * Returns the other language in the same case if it is allowed, then in the other case, and
     * otherwise null. NUMBERS and SPECIAL always give null. For example, RU_UPPERCASE with only
     * EN_LOWERCASE allowed gives EN_LOWERCASE.
     */
    private KeyboardCharset invertLanguage(final KeyboardCharset charset) {
        final KeyboardCharset baseCharset = charset.toLowercase();
        final KeyboardCharset invertedCharset;
        if (baseCharset == KeyboardCharset.EN_LOWERCASE) {
            invertedCharset = KeyboardCharset.RU_LOWERCASE;
        } else if (baseCharset == KeyboardCharset.RU_LOWERCASE) {
            invertedCharset = KeyboardCharset.EN_LOWERCASE;
        } else {
            return null;
        }

        final KeyboardCharset sameCaseCharset = charset.isUppercase() ? invertedCharset.toUppercase() : invertedCharset;
        if (mAvailableCharsets.contains(sameCaseCharset)) {
            return sameCaseCharset;
        }

        final KeyboardCharset invertedCaseCharset = sameCaseCharset.invertCase();
        if (mAvailableCharsets.contains(invertedCaseCharset)) {
            return invertedCaseCharset;
        }

        return null;
    }
}
