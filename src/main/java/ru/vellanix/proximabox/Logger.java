package ru.vellanix.proximabox;

import android.util.Log;

public class Logger {

    /**
     * Печатает ошибку лога только если строки не нулевые
     */
    public static void e(final String tag, final String message) {
        // A null tag or message is dropped instead of being passed to Log.
        if ((tag != null) && (message != null)) {
            Log.e(tag, message);
        }
    }
}
