/*
 * Shows a screen over a blurred picture of the screen that opened it. The opening side calls
 * capture, which blurs the current window and stores it as JPEG bytes with a sampling factor of 3
 * in a bundle meant for the new intent. On create, this activity decodes that bitmap on a worker
 * thread and scales it by the factor. It then posts a transparent-to-snapshot TransitionDrawable
 * as the window background and fades it in once the first frame is about to draw. Back press fades
 * the background out again and finishes after the same 300 ms, unless the subclass asks to finish
 * by itself.
 */
package ru.vellanix.proximabox.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executors;

import ru.vellanix.proximabox.Logger;
import ru.vellanix.proximabox.utility.Blur;
import ru.vellanix.proximabox.utility.Utility;

/**
 * Отрисовывает вышележащий экран с размытием background'a предыдущего.
 */
public abstract class BlurBehindActivity extends AppCompatActivity {

    private static final int TRANSITION_DURATION_MS = 300;
    private TransitionDrawable mBackgroundDrawable;
    /**
     * Becomes true on the first pre-draw. Together with mBackgroundDrawable it decides whether the
     * pre-draw callback or setBackgroundOnUiThread starts the fade: both run on the UI thread, and
     * whichever runs second finds the other's state already set.
     */
    private boolean mReady;
    /**
     * Set while the reverse fade before finish() is running.
     */
    private boolean mClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoding starts before the first frame; if the background is ready before pre-draw, the
        // pre-draw listener starts its fade.
        buildBackgroundAsync();
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                if (mBackgroundDrawable != null) {
                    mBackgroundDrawable.startTransition(TRANSITION_DURATION_MS);
                }
                mReady = true;
                return true;
            }
        });
    }

    /**
     * Отображает background в UI-потоке (например по завершении фоновой работы,
     * связанной с обработкой блюра). Если экран уже закрывается, background не отобразится.
     */
    protected void setBackgroundOnUiThread(@NonNull TransitionDrawable backgroundDrawable) {
        runOnUiThread(() -> {
            // The worker thread may deliver after back press or finish(); in that case the
            // background is dropped.
            if (isFinishing()) {
                return;
            }
            mBackgroundDrawable = backgroundDrawable;
            getWindow().setBackgroundDrawable(mBackgroundDrawable);
            if (mReady) {
                backgroundDrawable.startTransition(TRANSITION_DURATION_MS);
            }
        });
    }

    /**
     * Асинхронно строит фон на основе полученных данных.
     */
    protected void buildBackgroundAsync() {
        Executors.defaultThreadFactory().newThread(() -> {
            if (isFinishing()) {
                return;
            }
            final TransitionDrawable backgroundDrawable = buildBackground(getIntent(), getResources());
            if (backgroundDrawable == null) {
                return;
            }
            setBackgroundOnUiThread(backgroundDrawable);
        }).start();
    }

    /**
     * Формирует фон из интента.
     */
    @Nullable
    private static TransitionDrawable buildBackground(Intent intent, Resources res) {
        if (intent == null || res == null) {
            return null;
        }
        final byte[] bytes = intent.getByteArrayExtra("bytes");
        // The factor defaults to 1, which leaves the decoded bitmap at its stored size.
        final int blurSamplingFactor = intent.getIntExtra("sampling", 1);
        if (bytes == null) {
            return null;
        }
        Bitmap snapShot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (snapShot == null) {
            return null;
        }
        // For example, a 640x360 snapshot with factor 3 becomes 1920x1080; the smaller bitmap is
        // recycled right after to free its memory.
        if (blurSamplingFactor != 1) {
            final Bitmap oldSnapshot = snapShot;
            final int rw = oldSnapshot.getWidth() * blurSamplingFactor;
            final int rh = oldSnapshot.getHeight() * blurSamplingFactor;
            snapShot = Bitmap.createScaledBitmap(oldSnapshot, rw, rh, true);
            oldSnapshot.recycle();
        }
        final LayerDrawable background = new LayerDrawable(new Drawable[] {
                new BitmapDrawable(res, snapShot)
        });
        // The first layer is transparent, so startTransition fades from nothing to the snapshot
        // and reverseTransition fades back; cross-fade also fades the first layer out as the
        // second fades in.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(Color.TRANSPARENT),
                background
        });
        transitionDrawable.setCrossFadeEnabled(true);
        return transitionDrawable;
    }

    /**
     * Возвращает background во время закрытия экрана.
     */
    @Override
    public void onBackPressed() {
        // Ignores presses during the fade-out so that finish is not scheduled twice.
        if (mClosing) {
            return;
        }
        mClosing = true;
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.reverseTransition(TRANSITION_DURATION_MS);
        }
        final boolean deferFinish = onHideBackground();
        // Runs after the fade has had its full duration; resetting mClosing lets a screen that
        // deferred finishing handle back press again.
        getWindow().getDecorView().postDelayed(() -> {
            mBackgroundDrawable = null;
            mClosing = false;
            if (!deferFinish) {
                finish();
            }
        }, TRANSITION_DURATION_MS);
    }

    /**
     * Отключает анимацию закрытия
     */
    @Override
    public void finish() {
        super.finish();
        // Zero animations remove the window exit animation, so the background fade is the only
        // visible exit.
        overridePendingTransition(0, 0);
    }

    /**
     * Блюрит содержимое активити и возвращает Bundle со снимком в JPEG и коэффициентом сэмплинга.
     */
    public static Bundle capture(Context context) {
        Bundle extras = new Bundle();
        final Activity activity = Utility.getActivity(context);
        // Without an activity the bundle stays empty; buildBackground then finds no bytes and
        // shows no background.
        if (activity == null) {
            return extras;
        }
        final RenderScript rs = RenderScript.create(activity);
        final ScriptIntrinsicBlur rsBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final long start = SystemClock.elapsedRealtime();
        final Bitmap snapshot = Blur.blurView(rs, rsBlur, activity.getWindow().getDecorView());
        if (snapshot != null) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            snapshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            snapshot.recycle();
            Logger.e("Blur", "blur " + (SystemClock.elapsedRealtime() - start) + "ms");
            extras.putByteArray("bytes", stream.toByteArray());
            // The receiving side multiplies the bitmap size by this factor in buildBackground.
            extras.putInt("sampling", 3);
        }
        // The RenderScript context and blur script are created and destroyed on every call.
        rsBlur.destroy();
        rs.destroy();
        return extras;
    }

    /**
     * Вызывается при закрытии экрана, до начала задержки в 300 мс перед вызовом {@link #finish()}.
     * @return Если передается true, значит, завершение работы отложено. Метод {@link #finish()}
     * необходимо вызвать вручную позже.
     */
    protected abstract boolean onHideBackground();
}
