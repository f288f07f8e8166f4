/*
 * Shows a focusable tile with a logo, a title and an optional subtitle, and grows it while it
 * holds focus. Focus changes go through setAccent, which animates one accent fraction from 0 to 1
 * or back. Each step feeds setAccentAnimationFraction, which scales the logo, pushes the texts
 * down and enlarges the background's layout size. The mode picks rectangular or square base sizes,
 * which applySizes sets at construction and on each mode change. Views and pixel sizes are filled
 * in by ButterKnife.bind during init, so methods that touch them rely on init having run.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.animations.AnimationHelper2;

public final class BrickView extends FrameLayout implements HorizontalScalableListView.ScaleableView {

    /**
     * Limits mode arguments to the two constants below for lint checks; callers can still pass any
     * int, and applySizes throws AssertionError for other values.
     */
    @IntDef({MODE_RECTANGULAR, MODE_SQUARE})
    @interface Mode {

    }

    public static final int MODE_RECTANGULAR = 0;
    public static final int MODE_SQUARE = 1;

    /**
     * Full-length grow and shrink times given to ANIMATION_HELPER, which setAccent asks for a
     * duration covering the part of the range still left to go.
     */
    private static final int DURATION_IN_MS = 300;
    private static final int DURATION_OUT_MS = 200;

    private static final float DEFAULT_SCALE = 1.0f;
    /**
     * Scale factors at full accent: 1.13 grows only a rectangular background's height, 1.16 grows
     * both sides of a square one, and 1.32 scales the logo.
     */
    private static final float RECT_HEIGHT_MAX_SCALE = 1.13f;
    private static final float SQUARE_SIZE_MAX_SCALE = 1.16f;
    private static final float LOGO_MAX_SCALE = 1.32f;

    private static final boolean USE_LAYOURT_PARAMS_FOR_ACCENT = true;

    private static final Interpolator IN_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator OUT_INTERPOLATOR = new LinearInterpolator();

    private static final AnimationHelper2 ANIMATION_HELPER = new AnimationHelper2(DURATION_IN_MS, DURATION_OUT_MS);

    /**
     * Starts rectangular, which is the mode init lays out before any setMode call.
     */
    private @Mode int mMode = MODE_RECTANGULAR;

    @BindView(R.id.logo)
    SimpleDraweeView mLogoView;
    @BindView(R.id.title_text)
    TextView mTitleTextView;
    @BindView(R.id.subtitle_text)
    TextView mSubtitleTextView;

    @BindView(R.id.container)
    View mContainer;
    @BindView(R.id.background)
    View mBackground;

    /**
     * Accent progress from 0 (resting) to 1 (fully grown). It is kept between animations, so a
     * reversed focus change continues from where the last one stopped.
     */
    private float mCurrentFraction;

    /**
     * Pixel sizes are read from dimension resources by the binding class when ButterKnife.bind
     * runs in init, and are zero until then.
     */
    @BindDimen(R.dimen.brick_view_square_width)
    int mSquareWidth;

    @BindDimen(R.dimen.brick_view_square_height)
    int mSquareHeight;

    @BindDimen(R.dimen.brick_view_rect_width)
    int mRectWidth;

    @BindDimen(R.dimen.brick_view_rect_height)
    int mRectHeight;

    @BindDimen(R.dimen.brick_view_rect_content_width)
    int mRectContentWidth;

    @BindDimen(R.dimen.brick_view_square_content_width)
    int mSquareContentWidth;

    @BindDimen(R.dimen.brick_view_rect_content_height)
    int mRectContentHeight;

    @BindDimen(R.dimen.brick_view_square_content_height)
    int mSquareContentHeight;

    @BindDimen(R.dimen.brick_view_rect_title_margin_top)
    int mRectTitleMarginTop;

    @BindDimen(R.dimen.brick_view_square_title_margin_top)
    int mSquareTitleMarginTop;

    @BindDimen(R.dimen.brick_view_logo_size)
    int mLogoSize;

    private HorizontalScalableListView.ScaleableView.Listener mListener;

    private int mWidthIncrement;

    public BrickView(Context context) {
        super(context);
        init();
    }

    public BrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the layout into this frame before binding, so the ids the binding looks up
        // exist.
        LayoutInflater.from(getContext()).inflate(R.layout.brick_view, this);
        ButterKnife.bind(this);
        // Lets children enlarged by the accent draw past this view's bounds.
        setClipChildren(false);
        if (USE_LAYOURT_PARAMS_FOR_ACCENT) {
            applySizes(mMode);
        }
        // Makes the tile able to take focus, which drives the accent through onFocusChanged.
        setFocusable(true);
    }

    public void setMode(@Mode int mode) {
        // Re-applies sizes only on a real change; the base sizes set by applySizes ignore the
        // current accent fraction.
        if (mMode != mode) {
            mMode = mode;
            applySizes(mMode);
        }
    }

    public void setLogoImage(Drawable drawable) {
        mLogoView.setImageDrawable(drawable);
    }

    public void setLogoImageResource(int resId) {
        mLogoView.setImageResource(resId);
    }

    /**
     * A null URL clears the logo; otherwise the URL gets the logo pixel size for both sides before
     * loading.
     */
    public void setLogoImage(String url) {
        if (url == null) {
            mLogoView.setImageDrawable(null);
        } else {
            url = Utility.configureUrlWithSizes(url, mLogoSize, mLogoSize);
            Utility.setImageFromUrl(mLogoView, url);
        }
    }

    public void setLogoBackgroundResource(int resId) {
        mLogoView.setBackgroundResource(resId);
    }

    public void setLogoBackground(Drawable drawable) {
        mLogoView.setBackground(drawable);
    }

    /**
     * Resource id 0 clears the logo instead of being looked up.
     */
    public void setLogoImage(@DrawableRes int resId) {
        if (resId == 0) {
            mLogoView.setImageBitmap(null);
        } else {
            mLogoView.setImageResource(resId);
        }
    }

    /**
     * Id 0 clears the title rather than being resolved as a string.
     */
    public void setTitleText(@StringRes int resId) {
        if (resId == 0) {
            setTitleText((CharSequence) null);
        } else {
            setTitleText(getResources().getString(resId));
        }
    }

    public void setTitleText(CharSequence text) {
        mTitleTextView.setText(text);
    }

    public void setSubtitleText(@StringRes int resId) {
        if (resId == 0) {
            setSubtitleText((CharSequence) null);
        } else {
            setSubtitleText(getResources().getString(resId));
        }
    }

    public void setSubtitleText(CharSequence text) {
        // Hides the subtitle for null or empty text so it takes no space.
        mSubtitleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        mSubtitleTextView.setText(text);
    }

    /**
     * Snaps the accent back to 0 with no animation.
     */
    @Override
    public void resetScale() {
        setAccent(false, false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus always animates. Gaining focus animates only when a previous focus
        // rectangle is given; otherwise the tile jumps straight to full accent.
        boolean animated = !gainFocus || previouslyFocusedRect != null;
        setAccent(gainFocus, animated);
    }

    @Override
    public void setListener(HorizontalScalableListView.ScaleableView.Listener listener) {
        mListener = listener;
    }

    @Override
    public int getWidthIncrement() {
        return mWidthIncrement;
    }

    public int getMaxHeight() {
        // Height at full accent, truncated to int. A 150 px rectangle gives (int)(150*1.13) = 169,
        // the same background height setAccentAnimationFraction reaches at fraction 1.
        return (int) (mMode == MODE_RECTANGULAR ? mRectHeight * RECT_HEIGHT_MAX_SCALE : mSquareHeight * SQUARE_SIZE_MAX_SCALE);
    }

    private void setAccent(final boolean accent, boolean animated) {
        // Stops any running accent animation first so its update listener no longer writes
        // mCurrentFraction; the new run starts from wherever the fraction stopped.
        animate().cancel();
        if (!animated) {
            mCurrentFraction = accent ? 1.0f : 0.0f;
            setAccentAnimationFraction(mCurrentFraction);
        } else {
            final Interpolator interpolator;
            final float delta;
            final int durationInMs;
            if (accent) {
                interpolator = IN_INTERPOLATOR;
                // Grows over the remaining distance: from 0.4 the delta is 0.6, and the helper
                // gives the duration for that share of the full range of 1.
                delta = 1.0f - mCurrentFraction;
                durationInMs = ANIMATION_HELPER.getInDuration(delta, 1f);
            } else {
                interpolator = OUT_INTERPOLATOR;
                delta = mCurrentFraction;
                durationInMs = ANIMATION_HELPER.getOutDuration(delta, 1f);
            }
            // Captured once so each update computes from the start value, not from the fraction it
            // just wrote.
            final float startFraction = mCurrentFraction;
            animate().setInterpolator(interpolator)
                    .setDuration(durationInMs)
                    .setUpdateListener((animator) -> {
                        if (accent) {
                            // With start 0.4, delta 0.6 and animated fraction 0.5 this gives 0.7;
                            // min and max keep the value inside 0..1.
                            mCurrentFraction = Math.min(1f, startFraction + (delta * animator.getAnimatedFraction()));
                        } else {
                            mCurrentFraction = Math.max(0f, startFraction - (delta * animator.getAnimatedFraction()));
                        }
                        setAccentAnimationFraction(mCurrentFraction);
                    })
                    .start();
        }
    }

    private void setAccentAnimationFraction(float currentFraction) {
        // Logo scale runs linearly from 1 to 1.32, so at fraction 0.5 it is about 1.16.
        final float scale = DEFAULT_SCALE + (LOGO_MAX_SCALE - DEFAULT_SCALE) * currentFraction;
        mLogoView.setScaleX(scale);
        mLogoView.setScaleY(scale);

        // Half the logo's extra height, so the texts move down as far as the logo's bottom edge
        // grows; a 90 px logo at fraction 0.5 gives (int)(0.16*90/2) = 7 px.
        final float logoScaleCompensation = (scale - DEFAULT_SCALE) * mLogoSize / 2;
        mTitleTextView.setTranslationY((int) logoScaleCompensation);
        mSubtitleTextView.setTranslationY((int) logoScaleCompensation);

        // Grow the background together with the accent fraction
        ViewGroup.LayoutParams params = mBackground.getLayoutParams();
        // Rectangular tiles keep their width and grow only in height. Square tiles grow on both
        // sides, so a 120 px side becomes 120 + (int)(120*0.16) = 139 px at fraction 1.
        if (mMode == MODE_RECTANGULAR) {
            params.width = mRectWidth;
            params.height = mRectHeight + (int) (mRectHeight * (RECT_HEIGHT_MAX_SCALE - DEFAULT_SCALE) * currentFraction);
        } else {
            final float sizeDelta = (SQUARE_SIZE_MAX_SCALE - DEFAULT_SCALE) * currentFraction;
            params.width = mSquareWidth + (int) (mSquareWidth * sizeDelta);
            params.height = mSquareHeight + (int) (mSquareHeight * sizeDelta);
        }
        // Changing layout params in place does not trigger layout by itself, so this request is
        // needed before the new size shows.
        mBackground.requestLayout();
    }

    private void applySizes(@Mode int mode) {
        int titleTopMargin;
        // Mutates the existing params of the background and the content container in place.
        ViewGroup.LayoutParams params = mBackground.getLayoutParams();
        ViewGroup.LayoutParams paramsContainer = mContainer.getLayoutParams();
        switch (mode) {
            case MODE_RECTANGULAR: {
                params.width = mRectWidth;
                params.height = mRectHeight;
                paramsContainer.width = mRectContentWidth;
                paramsContainer.height = mRectContentHeight;
                titleTopMargin = mRectTitleMarginTop;
                break;
            }

            case MODE_SQUARE: {
                params.width = mSquareWidth;
                params.height = mSquareHeight;
                paramsContainer.width = mSquareContentWidth;
                paramsContainer.height = mSquareContentHeight;
                titleTopMargin = mSquareTitleMarginTop;
                break;
            }

            default: {
                throw new AssertionError();
            }
        }
        mBackground.requestLayout();
        mContainer.requestLayout();

        // Requires the title's parent to give it margin layout params; any other params type
        // throws ClassCastException here.
        final ViewGroup.MarginLayoutParams titleParams =
                (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
        titleParams.topMargin = titleTopMargin;
        mTitleTextView.requestLayout();
    }
}
