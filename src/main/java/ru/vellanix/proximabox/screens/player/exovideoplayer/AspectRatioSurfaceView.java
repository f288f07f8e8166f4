package ru.vellanix.proximabox.screens.player.exovideoplayer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView that sizes itself to the video's aspect ratio. In the fit mode (0) it shrinks one
 * side inside the space its parent offers, so the whole picture shows; in the fill mode (3) it takes
 * all of that space and the picture is stretched.
 */
public final class AspectRatioSurfaceView extends SurfaceView {

    private static final int RESIZE_MODE_FIT = 0;
    private static final int RESIZE_MODE_FILL = 3;

    /**
     * Width divided by height; 0 until the first video size is known, and then the view takes all
     * the offered space.
     */
    private float mAspectRatio;
    private int mResizeMode = RESIZE_MODE_FIT;

    public AspectRatioSurfaceView(final Context context) {
        super(context);
    }

    public void setAspectRatio(final float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(final int resizeMode) {
        if (mResizeMode != resizeMode) {
            mResizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mResizeMode == RESIZE_MODE_FILL || mAspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        final float viewAspectRatio = (float) width / height;
        if (mAspectRatio > viewAspectRatio) {
            // The video is wider than the space: full width, shorter height.
            height = (int) (width / mAspectRatio);
        } else {
            // The video is narrower than the space: full height, smaller width.
            width = (int) (height * mAspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
