/*
 * Paired callbacks marking when buffering begins and when it ends.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.listeners;

public interface OnBufferingListener {

    void onBufferingStart();

    void onBufferingEnd();

}
