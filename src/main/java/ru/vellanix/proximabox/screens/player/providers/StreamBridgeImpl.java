/*
 * Base for the stream bridges: it forwards each MediaController.MediaPlayerControl call to a
 * wrapped control inside a try block, passes any exception to onException and returns 0 or false
 * in its place, so an Exception from the player does not leave these methods. Subclasses override
 * some of them and reach these guarded versions through super. It also offers
 * resolvePinProtectedUrl, which fills the __pin__ placeholder from the parental control provider
 * before a subclass builds its URI.
 */
package ru.vellanix.proximabox.screens.player.providers;

import android.os.Build;
import android.text.TextUtils;
import android.widget.MediaController;

import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;

/**
 * Package-private, so only bridges in this package can extend it.
 */
abstract class StreamBridgeImpl implements StreamBridge {

    /**
     * Receives every forwarded call; the subclasses pass their VideoPlayer here, so it is the same
     * object they also drive directly.
     */
    private final MediaController.MediaPlayerControl mControl;
    /**
     * Source of the PIN for resolvePinProtectedUrl; it is dereferenced for any non-empty URL, so
     * it must not be null by then.
     */
    final private ParentalControlProvider mParentalControlProvider;

    public StreamBridgeImpl(MediaController.MediaPlayerControl control, ParentalControlProvider parentalControlProvider) {
        mControl = control;
        mParentalControlProvider = parentalControlProvider;
    }

    @Override
    public void start() {
        try {
            mControl.start();
        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    public void pause() {
        try {
            mControl.pause();
        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    public int getDuration() {
        try {
            return mControl.getDuration();
        } catch (Exception e) {
            onException(e);
            return 0;
        }
    }

    @Override
    public int getBufferPercentage() {
        try {
            return mControl.getBufferPercentage();
        } catch (Exception e) {
            onException(e);
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return mControl.getCurrentPosition();
        } catch (Exception e) {
            onException(e);
            return 0;
        }
    }

    @Override
    public void seekTo(int position) {
        try {
            mControl.seekTo(position);
        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mControl.isPlaying();
        } catch (Exception e) {
            onException(e);
            return false;
        }
    }

    @Override
    public boolean canPause() {
        try {
            return mControl.canPause();
        } catch (Exception e) {
            onException(e);
            return false;
        }
    }

    @Override
    public boolean canSeekBackward() {
        try {
            return mControl.canSeekBackward();
        } catch (Exception e) {
            onException(e);
            return false;
        }
    }

    @Override
    public boolean canSeekForward() {
        try {
            return mControl.canSeekForward();
        } catch (Exception e) {
            onException(e);
            return false;
        }
    }

    @Override
    public int getAudioSessionId() {
        // MediaPlayerControl.getAudioSessionId exists only from API 18, so older devices get 0
        // without a call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                return mControl.getAudioSessionId();
            } catch (Exception e) {
                onException(e);
                return 0;
            }
        } else {
            return 0;
        }
    }
    // конец интерфейса MediaPlayerControl

    protected String resolvePinProtectedUrl(String url) {
        // A null or empty URL is returned as given, leaving the caller's own emptiness check to
        // reject it.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        final String pin = mParentalControlProvider.lastValidPinCode();
        if (pin != null) {
            return url.replace("__pin__", pin);
        }

        return url;
    }

    /**
     * Called with every exception caught above; its body is empty, so only the fallback value
     * reaches the caller.
     */
    protected static void onException(Throwable e) {
    }

    /**
     * Subclasses send pause and restore messages here; the body is empty, so nothing is written.
     */
    protected static void log(String message) {
    }
}
