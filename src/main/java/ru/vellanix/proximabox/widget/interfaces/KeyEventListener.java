/*
 * Declares a hook that receives an Android KeyEvent and returns a boolean result.
 */
package ru.vellanix.proximabox.widget.interfaces;

import android.view.KeyEvent;

public interface KeyEventListener {
    boolean dispatchKeyEvent(KeyEvent event);
}
