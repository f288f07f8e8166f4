/*
 * Forwards analytics callbacks from the player's internal listener interface to the app-level
 * analytics interface, converting data-type and track-type codes between the two constant sets.
 * The player calls the four callbacks, and each one forwards only when a target has been set
 * through setListener. Events that arrive before that, or after the target is set to null, are
 * dropped silently. Codes that match no known constant become the app interface's unknown values
 * instead of failing.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer;

import android.net.Uri;

import ru.vellanix.proximabox.screens.player.exovideoplayer.listeners.AnalyticsListener;

final class AnalyticsListenerAdapter implements AnalyticsListener {

    /**
     * App-level receiver. It may be swapped at any time, and null disables forwarding.
     */
    private ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener mListener;

    public void setListener(ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener listener) {
        mListener = listener;
    }

    @Override
    public void onLoadStarted(Uri uri, int dataType) {
        if (mListener != null) {
            mListener.onLoadStarted(uri, translateDataType(dataType));
        }
    }

    @Override
    public void onLoadCompleted(Uri uri, int dataType, long loadDurationMs, long bytesLoaded) {
        if (mListener != null) {
            mListener.onLoadCompleted(uri, translateDataType(dataType), loadDurationMs, bytesLoaded);
        }
    }

    @Override
    public void onLoadError(Throwable error, Uri uri, int dataType, long loadDurationMs) {
        if (mListener != null) {
            mListener.onLoadError(error, uri, translateDataType(dataType), loadDurationMs);
        }
    }

    @Override
    public void onMediaTrackChanged(int trackType, int bitrate, boolean isInitialSelection) {
        if (mListener != null) {
            mListener.onMediaTrackChanged(translateTrackType(trackType), bitrate, isInitialSelection);
        }
    }

    /**
     * Unqualified case labels resolve to the constants of the implemented internal interface. A
     * media code maps to the app's media code, a manifest code maps to the app's manifest code,
     * and anything else maps to DATA_TYPE_UNKNOWN.
     */
    private static int translateDataType(int dataType) {
        switch (dataType) {
            case DATA_TYPE_MEDIA:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.DATA_TYPE_MEDIA;
            case DATA_TYPE_MANIFEST:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.DATA_TYPE_MANIFEST;
            default:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.DATA_TYPE_UNKNOWN;
        }
    }

    /**
     * Maps the default, audio and video track types one to one. Any other internal track type
     * becomes TRACK_TYPE_UNKNOWN, so new internal codes never reach the app unmapped.
     */
    private static int translateTrackType(int trackType) {
        switch (trackType) {
            case TRACK_TYPE_DEFAULT:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.TRACK_TYPE_DEFAULT;
            case TRACK_TYPE_AUDIO:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.TRACK_TYPE_AUDIO;
            case TRACK_TYPE_VIDEO:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.TRACK_TYPE_VIDEO;
            default:
                return ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener.TRACK_TYPE_UNKNOWN;
        }
    }
}
