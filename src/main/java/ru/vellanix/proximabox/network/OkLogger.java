/*
 * Writes each OkHttp logging line to the Android log under the OK_LOG tag at error level, turning
 * a null message into "null".
 */
package ru.vellanix.proximabox.network;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

final class OkLogger implements HttpLoggingInterceptor.Logger {

    private static final String TAG = "OK_LOG";

    @Override
    public void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
