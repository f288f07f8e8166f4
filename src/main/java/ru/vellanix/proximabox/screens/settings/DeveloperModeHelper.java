/*
 * Watches the key events passed to dispatchKeyEvent for one fixed key sequence: F1, the red,
 * green, blue and yellow program keys, then D-pad up. When the whole sequence is entered, it
 * notifies the listener once. mKeySequenceIndex and mError keep their values across calls and are
 * never reset. After a matching first key, any single wrong key-down turns detection off for good.
 */
package ru.vellanix.proximabox.screens.settings;

import android.view.KeyEvent;

import ru.vellanix.proximabox.widget.interfaces.KeyEventListener;

final class DeveloperModeHelper implements KeyEventListener {

    interface DeveloperModeListener {
        void onDeveloperModeEnabled();
    }

    private final static int[] KEYS_SEQUENCE = new int[] {
            KeyEvent.KEYCODE_F1,
            KeyEvent.KEYCODE_PROG_RED,
            KeyEvent.KEYCODE_PROG_GREEN,
            KeyEvent.KEYCODE_PROG_BLUE,
            KeyEvent.KEYCODE_PROG_YELLOW,
            KeyEvent.KEYCODE_DPAD_UP
    };

    private DeveloperModeListener mDeveloperModeListener;
    private int mKeySequenceIndex;
    private boolean mError;

    public DeveloperModeHelper() {
        mKeySequenceIndex = 0;
        mError = false;
    }

    public void setDeveloperModeListener(DeveloperModeListener developerModeListener) {
        mDeveloperModeListener = developerModeListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Once the sequence has completed or failed, every event goes through unconsumed.
        if (mError || mKeySequenceIndex >= KEYS_SEQUENCE.length) {
            return false;
        }
        final boolean started = mKeySequenceIndex > 0;
        // Repeats and non-down actions count only before the first match. After that they are
        // swallowed by the final return true, so a key-up doesn't count as a wrong key.
        final boolean actionDown = (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN);
        if (actionDown || !started) {
            final int keyCode = event.getKeyCode();
            if (KEYS_SEQUENCE[mKeySequenceIndex] == keyCode) {
                mKeySequenceIndex++;
                // Example: the sixth match (D-pad up) makes the index 6, which equals the array
                // length, so the listener fires. Later events then stop at the first check.
                if (mKeySequenceIndex == KEYS_SEQUENCE.length) {
                    if (mDeveloperModeListener != null) {
                        mDeveloperModeListener.onDeveloperModeEnabled();
                    }
                }
                return true;
            } else if (started) {
                mError = true;
            }
            return false;
        }
        return true;// when started && not pressed => just ignore event.
    }
}
