/*
 * Declares stop, restart and is-playing controls for something that plays media.
 */
package ru.vellanix.proximabox.activityextentions;

public interface PlayableContext {

    void stopPlayback();

    void restartPlayback();

    boolean isPlaying();
}
