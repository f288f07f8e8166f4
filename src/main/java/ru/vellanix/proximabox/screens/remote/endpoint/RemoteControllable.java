/*
 * Getters report what is playing (id, context, position in milliseconds, image, title) and whether
 * pause and seek are allowed; the onRemote methods receive toggle and seek commands.
 */
package ru.vellanix.proximabox.screens.remote.endpoint;

import ru.vellanix.proximabox.model.Image;

/**
 * Playback state and controls exposed to remote devices
 */
public interface RemoteControllable {

    String getCurrentPlayingId();

    String getCurrentPlayingContext();

    long getCurrentPlayingPositionMs();

    Image getCurrentPlayingImage();

    String getCurrentPlayingTitle();

    boolean hasPauseAvailable();

    boolean hasSeekAvailable();

    void onRemoteTogglePlayback();

    void onRemoteSeekLeft();

    void onRemoteSeekRight();
}
