/*
 * Defines the keyboard presenter contract: a key listener, the default and available charsets, and
 * handlers for symbol, backspace and mode-button clicks.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import java.util.Set;

interface KeyboardContract {

    interface Presenter {
        void setKeyClickListener(MultilineKeyboardView.OnKeyClickListener l);
        void setCharsets(KeyboardCharset defaultCharset, Set<KeyboardCharset> availableCharsets);
        void onSymbolClick(char sym);
        void onBackspackeClick();
        void onSpecialSymbolsButtonClick();
        void onCapsButtonClick();
        void onLanguageButtonClick();
    }

}
