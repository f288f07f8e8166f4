/*
 * Answers a remote device's take request with what the current screen is playing: its id, its
 * playing context and its position in whole seconds, addressed to the stored device id. Nothing is
 * sent when no id is playing or when the context is not remotely controllable.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteControllable;

public class ReturnPlaybackActor extends Actor {

    /**
     * Device that asked; the reply goes back to it.
     */
    private final String mDeviceId;

    ReturnPlaybackActor(String deviceId) {
        super(null);

        mDeviceId = deviceId;
    }

    @Override
    public void execute(Context context) {
        if (context instanceof RemoteControllable) {
            RemoteControllable playableActivity = (RemoteControllable) context;
            // The player is read on the UI thread: remote events arrive on the endpoint's thread.
            ((Activity) context).runOnUiThread(() -> {
            String mediaId = playableActivity.getCurrentPlayingId();
            String playingContext = playableActivity.getCurrentPlayingContext();
            if (mediaId != null) {
                // The conversion truncates, so 90500 ms is sent as 90 seconds.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(playableActivity.getCurrentPlayingPositionMs());
                RemoteConnectionManager.getEndpoint().dispatchTakeResponse(mDeviceId, mediaId, playingContext, seconds);
            }
            });
        }
    }
}
