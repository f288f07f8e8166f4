package ru.vellanix.proximabox.utility.faketransition.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * On-screen rectangle of the view a screen was opened from, carried in the intent's extras from
 * TransitionBundleFactory to TransitionAnimation.
 */
public class TransitionData {

    private static final String EXTRA_THUMBNAIL_TOP = "transition_thumbnail_top";
    private static final String EXTRA_THUMBNAIL_LEFT = "transition_thumbnail_left";
    private static final String EXTRA_THUMBNAIL_WIDTH = "transition_thumbnail_width";
    private static final String EXTRA_THUMBNAIL_HEIGHT = "transition_thumbnail_height";

    public final int thumbnailTop;
    public final int thumbnailLeft;
    public final int thumbnailWidth;
    public final int thumbnailHeight;

    /**
     * Reads the view's position on screen and its laid-out size. The offsets move the position
     * only: the screen position of a scaled view includes its scale, so a caller whose view is
     * scaled around its left edge at mid-height passes minus half the added height as the vertical
     * offset to get back the unscaled top.
     */
    public TransitionData(Context context, View view, int horizontalOffset, int verticalOffset) {
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        thumbnailLeft = screenLocation[0] - horizontalOffset;
        thumbnailTop = screenLocation[1] - verticalOffset;
        thumbnailWidth = view.getWidth();
        thumbnailHeight = view.getHeight();
    }

    /**
     * Reads back what getBundle wrote; data must not be null.
     */
    public TransitionData(Context context, Bundle data) {
        thumbnailTop = data.getInt(EXTRA_THUMBNAIL_TOP);
        thumbnailLeft = data.getInt(EXTRA_THUMBNAIL_LEFT);
        thumbnailWidth = data.getInt(EXTRA_THUMBNAIL_WIDTH);
        thumbnailHeight = data.getInt(EXTRA_THUMBNAIL_HEIGHT);
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_THUMBNAIL_TOP, thumbnailTop);
        bundle.putInt(EXTRA_THUMBNAIL_LEFT, thumbnailLeft);
        bundle.putInt(EXTRA_THUMBNAIL_WIDTH, thumbnailWidth);
        bundle.putInt(EXTRA_THUMBNAIL_HEIGHT, thumbnailHeight);
        return bundle;
    }
}
