/*
 * Activity resume, pause and destroy hooks that are forwarded to a player.
 */
package ru.vellanix.proximabox.screens.player.interfaces;

public interface ActivityLifecycleCallbacks {

	void onActivityResume();

	void onActivityPause();

	void onActivityDestroy();
}
