/*
 * Plays on-demand video, where absolute and relative positions are the same offset from the start
 * of the file. playUrlFromPosition loads a new URI only when the resolved URL differs from the
 * last one, and otherwise just seeks and starts. pause remembers the position while playing, and
 * start seeks back to it if the player then reports a position below 1, which covers a player that
 * lost its place during the pause.
 */
package ru.vellanix.proximabox.screens.player.providers;

import android.net.Uri;
import android.text.TextUtils;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;
import ru.vellanix.proximabox.utility.Utility;

public final class VodStreamBridge extends StreamBridgeImpl {

    private final VideoPlayer mPlayer;
    /**
     * Last resolved URL given to the player; compared on each call so that seeking within the same
     * track does not reload it.
     */
    private String mUrl;
    /**
     * Offset saved by pause, or -1 when none; start consumes it and seekTo discards it.
     */
    private int mSavedPosition;

    public VodStreamBridge(VideoPlayer player, ParentalControlProvider parentalControlProvider) {
        super(player, parentalControlProvider);
        this.mPlayer = player;
        mSavedPosition = -1;
    }

    @Override
    public boolean canSeekOutFromBuffer() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public Actor getDefaultEndActor() {
        return null;
    }

    @Override
    public long getAbsoluteCurrentTimeMs() {
        // There is no absolute clock for on-demand video, so absolute time is the offset from the
        // start.
        return getCurrentPosition();
    }

    @Override
    public boolean playUrlFromAbsolutePosition(MediaTrack mediaTrack, long startTimeMs) {
        return playUrlFromPosition(mediaTrack, startTimeMs);
    }

    @Override
    public boolean playUrlFromRelativePosition(MediaTrack mediaTrack, long positionMs) {
        return playUrlFromPosition(mediaTrack, positionMs);
    }

    @Override
    public void seekTo(int position) {
        // An explicit seek supersedes the saved pause position, so a later start does not jump
        // back to it.
        mSavedPosition = -1;
        super.seekTo(position);
    }

    @Override
    public void start() {
        // восстанавливаем сохраненную позицию, если плеер ее потерял
        if (mSavedPosition >= 0 && getCurrentPosition() < 1) {
            seekTo(mSavedPosition);
            mSavedPosition = -1;
        }
        super.start();
    }

    @Override
    public void pause() {
        // Saved only while playing, so a second pause in a row keeps the first value.
        if (isPlaying()) {
            mSavedPosition = getCurrentPosition();
            log("pause keep position " + mSavedPosition);
        }
        super.pause();
    }

    private boolean playUrlFromPosition(MediaTrack mediaTrack, long fromPositionMs) {
        // Rejected before any state changes, so the saved position and mUrl stay as they were.
        if (mediaTrack == null || TextUtils.isEmpty(mediaTrack.getUrl())) {
            return false;
        }
        mSavedPosition = -1;
        boolean urlChanged = false;
        final String url = resolvePinProtectedUrl(mediaTrack.getUrl());
        // Example: seeking twice in the same track gives the same URL, so the second call skips
        // setVideoURI and only seeks; a changed PIN yields a different URL and a reload.
        if (!Utility.equalsObjects(url, mUrl)) {
            // не пересоздаем каждый раз URI при перемотке - оно не всегда надо
            // только новое сохраняем
            mUrl = url;
            final Uri uri = Uri.parse(mUrl);
            mPlayer.setVideoURI(uri, mediaTrack.getFormat());
            urlChanged = true;
        }
        mPlayer.seekTo((int) fromPositionMs);
        mPlayer.start();
        // True means a new source was set, not that playback succeeded; a seek within the loaded
        // URL returns false.
        return urlChanged;
    }

}
