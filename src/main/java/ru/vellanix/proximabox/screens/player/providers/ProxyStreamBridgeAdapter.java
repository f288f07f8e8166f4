/*
 * Wraps another VideoPlayer and forwards every call to it unchanged, except setVideoURI, which
 * first hands the URI string to a ProxyServer and gives the wrapped player the result of
 * preparePlaylist with the original format. Because it is itself a VideoPlayer, code that takes a
 * player, such as the stream bridges, can be given it in place of the real one. Playback state,
 * positions and listeners all stay in the wrapped player.
 */
package ru.vellanix.proximabox.screens.player.providers;

import android.net.Uri;
import android.view.View;

import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.screens.player.debug.proxy.ProxyServer;
import ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnBufferingListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnCompletionListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnErrorListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPausePlayListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPreparedListener;
import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;

/**
 * Перенаправляет URI видео через прокси-сервер
 */
public class ProxyStreamBridgeAdapter implements VideoPlayer {
    /**
     * The player that actually plays; every getter answers from it, so position and duration are
     * whatever that player reports for the proxied stream.
     */
    private final VideoPlayer mPlayer;

    /**
     * Supplies the source the wrapped player loads; it is consulted only in setVideoURI.
     */
    private final ProxyServer mProxyServer;

    private interface SetVideoUri {
        void setVideoURI(Uri uri, MediaTrack.Format format);
    }

    /**
     * Neither argument is checked: a null player fails with NullPointerException on the first
     * forwarded call, a null proxy server only once setVideoURI is called.
     */
    public ProxyStreamBridgeAdapter(VideoPlayer player, ProxyServer proxyServer) {
        mPlayer = player;
        mProxyServer = proxyServer;
    }

    @Override
    public boolean canPause() {
        return mPlayer.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mPlayer.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mPlayer.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getScreenAdjustment() {
        return mPlayer.getScreenAdjustment();
    }

    @Override
    public View getView() {
        return mPlayer.getView();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void onActivityDestroy() {
        mPlayer.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        mPlayer.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        mPlayer.onActivityResume();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    /**
     * The offset goes to the wrapped player as is; the proxy server plays no part in seeking.
     */
    @Override
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    public void setAnalyticsListener(AnalyticsListener listener) {
        mPlayer.setAnalyticsListener(listener);
    }

    @Override
    public void setOnBufferingListener(OnBufferingListener listener) {
        mPlayer.setOnBufferingListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnPausePlayListener(OnPausePlayListener l) {
        mPlayer.setOnPausePlayListener(l);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setScreenAdjustment(int screenAdjustment) {
        mPlayer.setScreenAdjustment(screenAdjustment);
    }

    @Override
    public void setVideoURI(Uri uri, MediaTrack.Format format) {
        // The uri must not be null, since its string form is taken; this is the only place the
        // source is rewritten, so a URI set on the wrapped player directly does not go through the
        // proxy server.
        mPlayer.setVideoURI(mProxyServer.preparePlaylist(uri.toString()), format);
    }

    /**
     * Start only forwards and sets no source, so setVideoURI has to come first for the proxied
     * stream to be the one played.
     */
    @Override
    public void start() {
        mPlayer.start();
    }

}
