package ru.vellanix.proximabox.screens.remote.endpoint;

import android.app.Activity;

/**
 * Enum singleton that owns the one SocketEndpoint shared across the app; callers get it through
 * getEndpoint and hand it the current Activity.
 */
public enum RemoteConnectionManager {

    INSTANCE;

    private final SocketEndpoint mEndpoint;

    RemoteConnectionManager() {
        mEndpoint = new SocketEndpoint();
    }

    public static SocketEndpoint getEndpoint() {
        return INSTANCE.mEndpoint;
    }

    public static void setContext(Activity context) {
        // A null Activity is ignored, so the endpoint keeps whatever reference it already held.
        if (context == null) {
            return;
        }
        INSTANCE.mEndpoint.setContext(context);
    }
}
