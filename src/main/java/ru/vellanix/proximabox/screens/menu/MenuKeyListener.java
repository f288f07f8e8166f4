/*
 * Key listener for the menu that never consumes a key. onKey returns false, so every event goes on
 * to normal handling.
 */
package ru.vellanix.proximabox.screens.menu;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {

    private final MenuAdapter mMenuAdapter;

    public MenuKeyListener(MenuAdapter menuAdapter) {
        mMenuAdapter = menuAdapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent ev) {
        return false;
    }

}
