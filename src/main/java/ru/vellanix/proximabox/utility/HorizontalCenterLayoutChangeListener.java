/*
 * Layout listener that shifts a view with translationX so its centre lines up with the horizontal
 * centre of the display, without moving it left or past its parent's width. It reads the view's
 * window position and subtracts the current translation to get the untranslated position, then
 * computes the offset from that.
 */
package ru.vellanix.proximabox.utility;

import android.view.View;
import android.view.ViewGroup;

/**
 * Центрирует элемент по горизонтали
 *
 * Применение:
 * <pre>
 * <code>
 *
 *   HorizontalCenterLayoutChangeListener hClisten = new HorizontalCenterLayoutChangeListener();
 *   button.addOnLayoutChangeListener(hClisten);
 *
 * </code>
 * </pre>
 */
public final class HorizontalCenterLayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * One array shared by all instances and reused for window coordinates, so no array is
     * allocated on each layout pass.
     */
    private static final int[] POINT = new int[2];

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {

        if (view.getVisibility() != View.VISIBLE) return;

        view.getLocationInWindow(POINT);
        POINT[0] -= (int) view.getTranslationX();

        int displayWidth = view.getResources().getDisplayMetrics().widthPixels;
        int parentWidth = view.getParent() instanceof ViewGroup ? ((ViewGroup) view.getParent()).getWidth() : 0;
        int width = view.getWidth();

        // Example: a 1080-pixel display and a 200-wide view at x 100 give 540 - 200 = 340; offsets
        // at or below 0 become 0, so views only move right.
        int x = displayWidth / 2 - (POINT[0] + width / 2);
        if (x <= 0) {
            x = 0;
        }
        // The offset is capped at the parent's width minus the view's width; with a 400-wide
        // parent, the 340 above becomes 200.
        if (parentWidth > 0 && parentWidth - width < x) {
            x = parentWidth - width;
        }

        view.setTranslationX(x);

    }
}
