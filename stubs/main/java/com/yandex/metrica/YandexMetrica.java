/*
 * Stand-in for the YandexMetrica analytics SDK. The SDK is outside code that cannot run here: no
 * served version of it accepts the application's API key, so the program could not start with it.
 * This class has only the three members the application calls, and writes each reported event with
 * its parameters to the log (tag "YandexMetrica") instead of sending it anywhere.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
        Log.i(TAG, "activate: " + apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking: " + application.getClass().getName());
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "reportEvent: " + eventName + " " + attributes);
    }
}
