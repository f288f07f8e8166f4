/*
 * Produces a blurred, downscaled bitmap of a view's current content. blurView captures the view
 * through capture and, if that yields a bitmap, hands it to apply, which runs the RenderScript
 * blur intrinsic in place on that bitmap. The caller supplies the RenderScript context and a
 * script made by makeScript, so one script can be reused across calls. Downsampling divides both
 * dimensions before blurring, which cuts the pixel count by its square. The shorter overloads fill
 * in the default radius and sampling.
 */
package ru.vellanix.proximabox.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.TextureView;
import android.view.View;

import ru.vellanix.proximabox.Logger;

public class Blur {

    public static final String EXTRA_DATA = "bytes";
    public static final String EXTRA_SAMPLING = "sampling";

    /**
     * Default radius passed to ScriptIntrinsicBlur.setRadius when the caller gives none.
     */
    public static final int BLUR_RADIUS = 15;

    /**
     * Default divisor for width and height; 3 turns a 1920x1080 view into a 640x360 bitmap.
     */
    public static final int SAMPLING = 3;

    private static final boolean CAPTURE_METHOD_DRAW = true;

    public static Bitmap blurView(RenderScript rs, ScriptIntrinsicBlur script, View view, int width, int height, int downSampling, int blurRadius) {
        // capture returns null when a scaled dimension truncates to zero or a TextureView yields
        // no frame, so callers must check for null.
        Bitmap bmp = capture(view, width, height, downSampling);
        if (bmp == null) {
            return null;
        }
        return apply(rs, script, bmp, blurRadius);
    }

    public static Bitmap blurView(RenderScript rs, ScriptIntrinsicBlur script, View view, int width, int height, int downSampling) {
        return blurView(rs, script, view, width, height, downSampling, BLUR_RADIUS);
    }

    public static Bitmap blurView(RenderScript rs, ScriptIntrinsicBlur script, View view) {
        return blurView(rs, script, view, view.getWidth(), view.getHeight(), SAMPLING);
    }

    private static Bitmap capture(View view, int width, int height, int sampling) {
        // Integer division truncates: width 5 with sampling 3 gives 1, and width 2 gives 0, which
        // is rejected below.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;
        if (scaledWidth == 0 || scaledHeight == 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        // A TextureView's frame is copied with getBitmap, which scales it into the bitmap it is
        // given and returns null when no frame is available.
        if (view instanceof TextureView) {
            // When the requested size equals the view's own size, the frame is scaled straight
            // into the target bitmap.
            if (view.getWidth() == width && view.getHeight() == height) {
                if (((TextureView) view).getBitmap(bmp) == null) {
                    bmp.recycle();
                    return null;
                }
            } else {
                // Otherwise the frame is read at the view's own scaled size and centred on a black
                // target, with bars along whichever axis the target is larger.
                int scaledWidthV = view.getWidth() / sampling;
                int scaledHeightV = view.getHeight() / sampling;
                Bitmap bmpV = Bitmap.createBitmap(scaledWidthV, scaledHeightV,
                        Bitmap.Config.ARGB_8888);
                if (((TextureView) view).getBitmap(bmpV) == null) {
                    bmpV.recycle();
                    bmp.recycle();
                    return null;
                }
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.BLACK);
                // Example: a 640x480 target and a 640x360 frame give py = (480 - 360) / 2 = 60,
                // which leaves 60-pixel black bars top and bottom; otherwise the bars go left and
                // right.
                if (bmp.getHeight() > bmpV.getHeight()) {
                    float px = 0;
                    float py = (scaledHeight - scaledHeightV) / 2f;
                    canvas.drawBitmap(bmpV, px, py, null);
                } else {
                    float px = (scaledWidth - scaledWidthV) / 2f;
                    float py = 0;
                    canvas.drawBitmap(bmpV, px, py, null);
                }
            }
        } else {
            Canvas canvas = new Canvas(bmp);
            // Other views draw onto a canvas scaled by 1/sampling, so a full-size draw lands in
            // the smaller bitmap.
            float scale = 1f / sampling;
            canvas.scale(scale, scale);
            view.invalidate();
            view.draw(canvas);
        }
        return bmp;
    }

    /**
     * Builds the blur intrinsic for 8-bit RGBA elements, matching the ARGB_8888 bitmaps that
     * capture produces.
     */
    public static ScriptIntrinsicBlur makeScript(RenderScript renderScript) {
        return ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Blurs bmp in place and returns the same instance. The bitmap is copied into an input
     * allocation, the intrinsic writes an output allocation of the same type, and that result is
     * copied back over bmp.
     */
    public static Bitmap apply(RenderScript rs, ScriptIntrinsicBlur scriptBlur, Bitmap bmp, int blurRadius) {
        long startMs = SystemClock.elapsedRealtime();
        for (int i = 0; i < 1; i++) {
            Allocation input = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            scriptBlur.setInput(input);
            // The intrinsic accepts radii above 0 and up to 25; setRadius throws for other values.
            scriptBlur.setRadius(blurRadius);
            scriptBlur.forEach(output);
            output.copyTo(bmp);
            // Allocations are destroyed after use so their memory is released at once rather than
            // at finalization.
            input.destroy();
            output.destroy();
        }
        long endMs = SystemClock.elapsedRealtime();
        // Logs the elapsed wall time of the blur at error level.
        Logger.e(Blur.class.getName(), "time " + (endMs - startMs) + "ms");
        return bmp;
    }

}
