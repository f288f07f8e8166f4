/*
 * Sets a leanback window background from an image URL: Fresco fetches the image, which is scaled
 * down, optionally dimmed and blurred off the main thread, then applied on the main thread. The
 * host calls onCreate to attach to the activity window and read screen size and dim color, then
 * onStart to create a background HandlerThread executor and a main-looper handler. onStop or
 * onDestroy cancels the fetch and tears both down. A URL travels as a delayed MESSAGE_MAKE_REQUEST
 * to makeImageRequest, whose subscriber blurs on the executor and posts MESSAGE_SET_BACKGROUND
 * back to setBackgroundBitmap.
 */
package ru.vellanix.proximabox.activityextentions;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;

import com.facebook.common.executors.HandlerExecutorService;
import com.facebook.common.executors.HandlerExecutorServiceImpl;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Blur;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.WeakHandler;

public final class FrescoBackgroundManager {

    private static final int MESSAGE_MAKE_REQUEST       = 1;
    private static final int MESSAGE_SET_BACKGROUND     = 2;
    /**
     * Delay before a requested URL is fetched; a newer call within this window removes the pending
     * message, so only the last URL of a fast series is loaded.
     */
    private static final int SET_BACKGROUND_DELAY_MS    = 500;
    private static final int BACKGROUND_BLUR_RADIUS     = 15;
    /**
     * The screen size is divided by this before blurring, e.g. 1920x1080 becomes a 480x270 bitmap.
     */
    private static final int BACKGROUND_SAMPLING        = 4;
    private static final int[] BACKGROUND_DIM_LAYER_ATTRIBUTE = {R.attr.backgroundDimLayer};
    @Deprecated
    private static String sDefaultUrl = null;

    private HandlerExecutorService mExecutorService;
    private BackgroundManager mBackgroundManager;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Zero means blurBitmap paints no dim layer.
     */
    private int mDimColor = 0;
    private InternalHandler mHandler;
    /**
     * The fetch in flight, closed by cancelImageRequest before each new fetch and on stop or
     * destroy.
     */
    private DataSource<CloseableReference<CloseableImage>> mDataSource;
    /**
     * Weak so the activity can be collected while a fetch is pending; a cleared reference makes
     * the subscriber report no bitmap.
     */
    private WeakReference<Context> mContextReference;

    /**
     * Needs onStart (mHandler) and onCreate (attached manager) to have run; otherwise it only
     * cancels the current fetch. An empty url falls back to sDefaultUrl, and if that is empty too
     * the background is cleared at once instead of after the delay.
     */
    public void setBackgroundFromUrl(final String url) {
        cancelImageRequest();
        if (mHandler != null) {
            // Both queued kinds are dropped, so neither an older pending fetch nor an already
            // posted result of one is applied after this call.
            mHandler.removeMessages(MESSAGE_MAKE_REQUEST);
            mHandler.removeMessages(MESSAGE_SET_BACKGROUND);
        }
        if (mHandler != null && mBackgroundManager != null && mBackgroundManager.isAttached()) {
            String effectiveUrl = url;
            if (TextUtils.isEmpty(effectiveUrl)) {
                effectiveUrl = sDefaultUrl;
            }
            if (TextUtils.isEmpty(effectiveUrl)) {
                setBackgroundBitmap(null);
            } else {
                final String configuredUrl = Utility.configureUrlWithSizes(effectiveUrl, mScreenWidth, mScreenHeight);
                Message msg = mHandler.obtainMessage(MESSAGE_MAKE_REQUEST, configuredUrl);
                mHandler.sendMessageDelayed(msg, SET_BACKGROUND_DELAY_MS);
            }
        }
    }

    public void onCreate(final Activity activity) {
        mContextReference = new WeakReference<Context>(activity);
        final Window window = activity.getWindow();
        window.setBackgroundDrawable(null);
        // The window's own background drawable is removed, leaving the background to the
        // BackgroundManager attached below.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mBackgroundManager = BackgroundManager.getInstance(activity);
        mDimColor = getDimColor(activity);
        mBackgroundManager.attach(activity.getWindow());
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    public void onStart() {
        // Quitting first means a repeated onStart replaces the earlier thread and handler instead
        // of keeping both.
        quitHandlers();
        final HandlerThread handlerThread = new HandlerThread(FrescoBackgroundManager.class.getName());
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        mExecutorService = new HandlerExecutorServiceImpl(handler);
        // Messages run on the main thread, while the executor's HandlerThread receives the Fresco
        // callbacks and does the blur.
        mHandler = new InternalHandler(this, Looper.getMainLooper());
    }

    public void onStop() {
        cancelImageRequest();
        quitHandlers();
    }

    public void onDestroy() {
        cancelImageRequest();
        quitHandlers();
        if (mContextReference != null) {
            mContextReference.clear();
            mContextReference = null;
        }
    }

    private void quitHandlers() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_MAKE_REQUEST);
            mHandler.removeMessages(MESSAGE_SET_BACKGROUND);
            mHandler.clearOwner();
            mHandler = null;
        }
        if (mExecutorService != null) {
            mExecutorService.quit();
            mExecutorService = null;
        }
    }

    private void cancelImageRequest() {
        if (mDataSource != null) {
            mDataSource.close();
            mDataSource = null;
        }
    }

    /**
     * Runs on the main thread from MESSAGE_MAKE_REQUEST and needs onCreate's context plus
     * onStart's handler and executor, so it does nothing after onStop. The subscriber gets the
     * screen size, dim color and the weak context as values, so it holds no reference to this
     * manager.
     */
    private void makeImageRequest(final String url) {
        cancelImageRequest();
        if (mContextReference != null && mHandler != null && mExecutorService != null) {
            final Uri uri = Uri.parse(url);
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
            mDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            mDataSource.subscribe(makeSubscriber(mContextReference, mHandler, mScreenWidth, mScreenHeight, mDimColor), mExecutorService);
        }
    }

    public void setBackgroundBitmap(final Bitmap bitmap) {
        if (mBackgroundManager != null && mBackgroundManager.isAttached()) {
            if (bitmap == null) {
                mBackgroundManager.setBitmap(null);
            } else {
                mBackgroundManager.setBitmap(bitmap);
            }
        }
    }

    /**
     * Starts from the leanback protection color and takes the theme's backgroundDimLayer instead
     * when the activity theme defines it; the TypedArray is recycled before returning.
     */
    private static int getDimColor(final Context context) {
        int color;
        final TypedArray typedArray = context.obtainStyledAttributes(BACKGROUND_DIM_LAYER_ATTRIBUTE);
        color = ContextCompat.getColor(context, R.color.lb_background_protection);
        if (typedArray.hasValue(0)) {
            color = typedArray.getColor(0, color);
        }
        typedArray.recycle();
        return color;
    }

    private static BaseBitmapDataSubscriber makeSubscriber(
            final WeakReference<Context> reference,
            final Handler handler,
            final int screenWidth,
            final int screenHeight,
            final int dimColor) {
        // Callbacks arrive on the executor thread, so the blur runs off the main thread and only
        // the posted message reaches it.
        return new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                if (bitmap == null) {
                    // A null bitmap or a collected context sends the message without an object,
                    // which handleMessage turns into clearing the background.
                    handler.sendEmptyMessage(MESSAGE_SET_BACKGROUND);
                } else {
                    final Context context = reference.get();
                    if (context == null) {
                        handler.sendEmptyMessage(MESSAGE_SET_BACKGROUND);
                    } else {
                        final Bitmap blureBitmap = blurBitmap(context, bitmap, screenWidth, screenHeight, dimColor);
                        handler.sendMessage(handler.obtainMessage(MESSAGE_SET_BACKGROUND, blureBitmap));
                    }
                }
            }

            @Override
            public void onFailureImpl(final DataSource dataSource) {
            }
        };
    }

    private static Bitmap blurBitmap(
            final Context context,
            final Bitmap bitmap,
            final int screenWidth,
            final int screenHeight,
            final int dimColor) {
        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur blurScript = Blur.makeScript(rs);
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final int scaledWidth = screenWidth / BACKGROUND_SAMPLING;
        final int scaledHeight = screenHeight / BACKGROUND_SAMPLING;
        final float widthScale = (float) scaledWidth / (float) bitmapWidth;
        final float heigthScale = (float) scaledHeight / (float) bitmapHeight;
        final Bitmap downsampled = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(downsampled);

        final float appliedScale;
        // Picks the scale that makes the image cover the downsampled canvas from its top-left
        // corner. With a 480x270 canvas, a 1000x1000 image (ratio 1, not wider than the screen)
        // uses 480/1000 = 0.48 and is drawn 480x480 with its lower part cut off; a 2000x500 image
        // (ratio 4) uses 270/500 = 0.54 and is drawn 1080x270 with its right part cut off.
        if (((float) bitmapWidth / (float) bitmapHeight) <= ((float) screenWidth / (float) screenHeight)) {
            appliedScale = widthScale;
        } else {
            appliedScale = heigthScale;
        }

        canvas.scale(appliedScale, appliedScale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The dim color is painted over the scaled image before blurring, so it is blurred in with
        // it.
        if (dimColor != 0) {
            canvas.drawColor(dimColor);
        }
        final Bitmap result = Blur.apply(rs, blurScript, downsampled, BACKGROUND_BLUR_RADIUS);
        // The script and the RenderScript context are created per image and destroyed after
        // Blur.apply returns.
        blurScript.destroy();
        rs.destroy();
        return result;
    }

    private static class InternalHandler extends WeakHandler<FrescoBackgroundManager> {

        private InternalHandler(final FrescoBackgroundManager owner, final Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            final FrescoBackgroundManager owner = getOwner();
            if (owner == null) {
                return;
            }
            // A set message without a Bitmap object clears the background; a make-request message
            // is acted on only when it carries a URL string.
            if (message.what == MESSAGE_SET_BACKGROUND) {
                if (message.obj instanceof Bitmap) {
                    owner.setBackgroundBitmap((Bitmap) message.obj);
                } else {
                    owner.setBackgroundBitmap(null);
                }
            } else if (message.what == MESSAGE_MAKE_REQUEST && message.obj instanceof String) {
                owner.makeImageRequest((String) message.obj);
            }
        }
    }
}
