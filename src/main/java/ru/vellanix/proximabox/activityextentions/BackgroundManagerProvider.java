/*
 * Lets a component hand out the FrescoBackgroundManager it holds to others.
 */
package ru.vellanix.proximabox.activityextentions;

public interface BackgroundManagerProvider {
    FrescoBackgroundManager getBackgroundManager();
}
