/*
 * Sends keyboard key clicks into whichever EditText is currently set. Symbols are appended at the
 * end of its text, and backspace removes the last character. While no view is set, both kinds of
 * click are ignored.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import android.text.Editable;
import android.widget.EditText;

public final class KeyboardInputAdapter implements MultilineKeyboardView.OnKeyClickListener {

    private EditText mCurrentView;

    public void setInputView(EditText view) {
        mCurrentView = view;
    }

    public void resetInputView() {
        mCurrentView = null;
    }

    @Override
    public void onSymbolClick(char sym) {
        if (mCurrentView != null) {
            // Insert the symbol at the end of the current text.
            mCurrentView.getText().insert(mCurrentView.getText().length(), String.valueOf(sym));
        }
    }

    @Override
    public void onBackspaceClick() {
        if (mCurrentView != null) {
            Editable ed = mCurrentView.getText();
            int l = ed.length();
            // Empty text is left alone; otherwise only the final character is removed, whatever
            // the cursor position.
            if (l > 0) {
                ed.delete(l - 1, l);
            }
        }
    }
}
