/*
 * A focusable vertical tile showing an image above a line of text. setImage sizes the image and
 * text by the image's aspect ratio and loads its URL into a Fresco drawee. It creates a
 * DynamicDataSourceSupplier when a URL is present and closes it when the URL is empty. Focus
 * changes drive the look: the text switches between a regular and an accent typeface, and the
 * image animates between a zoomed, opaque selected state and an unzoomed, dimmed one. mZoomRatio,
 * computed during layout in setImage, is the scale a select zooms to, and mImageSelected records
 * which state was last applied.
 */
package ru.vellanix.proximabox.screens.overview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.utility.DynamicDataSourceSupplier;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.animations.AnimationHelper2;
import ru.vellanix.proximabox.widget.FontTextView;

public final class TapeItemView extends LinearLayout {

    /**
     * Base in and out durations given to AnimationHelper2, which derives each animation's actual
     * duration in selectImage and unselectImage.
     */
    private static final int DURATION_IN_MS = 300;
    private static final int DURATION_OUT_MS = 200;

    private static final float DEFAULT_IMAGE_ASPECT = 1.f;
    private static final float DEFAULT_ZOOM_RATIO = 1.f;

    private static final float SELECTED_IMAGE_ALPHA = 1.f;
    private static final float DEFAULT_IMAGE_ALPHA = 0.75f;

    /**
     * While mImageAspect holds this sentinel, setImage always recomputes the layout;
     * ASPECT_TOLERANCE is the aspect change below which the current layout is kept.
     */
    private static final int UNKNOWN_ASPECT = -1;
    private static final float ASPECT_TOLERANCE = 0.01f;
    private static final int REGULAR_FONT_RES_ID = R.font.roboto_light;
    private static final int ACCENT_FONT_RES_ID = R.font.roboto_medium;

    private static final Interpolator IN_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator OUT_INTERPOLATOR = new LinearInterpolator();

    private static final AnimationHelper2 ANIMATION_HELPER = new AnimationHelper2(DURATION_IN_MS,
            DURATION_OUT_MS);
    @BindView(R.id.image)
    SimpleDraweeView mImageView;
    @BindView(R.id.text)
    FontTextView mTextView;
    @BindDimen(R.dimen.tape_item_view_horizontal_image_height)
    int mHorizontalImageHeight;
    @BindDimen(R.dimen.tape_item_view_vertical_image_height)
    int mVerticalImageHeight;
    @BindDimen(R.dimen.tape_item_view_horizontal_image_delta_height)
    int mHorizontalImageDeltaHeight;
    @BindDimen(R.dimen.tape_item_view_vertical_image_delta_height)
    int mVerticalImageDeltaHeight;
    @BindDimen(R.dimen.tape_item_view_margin)
    int mHorizontalPadding;

    /**
     * mZoomRatio is (height + deltaHeight) / height from the last layout pass; mImageSelected
     * stops animated transitions from restarting when the state has not changed.
     */
    private float mImageAspect = UNKNOWN_ASPECT;
    private float mZoomRatio = DEFAULT_ZOOM_RATIO;
    private boolean mImageSelected = false;
    /**
     * 0 means no placeholder has been set yet, so a request for resource 0 is ignored.
     */
    private int mCurrentPlaceholder = 0;

    private DynamicDataSourceSupplier mImageDataSourceSupplier;
    private Typeface mRegularTypeface;
    private Typeface mAccentTypeface;

    public TapeItemView(Context context) {
        super(context);
        init();
    }

    public TapeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TapeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TapeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Typefaces are loaded before updateFont, and the layout is inflated and bound before
     * setImage(null), because both read the bound views and dimensions; setImage(null) gives an
     * empty tile the square, vertical-image layout.
     */
    private void init() {
        Context context = getContext();
        mRegularTypeface = ResourcesCompat.getFont(context, REGULAR_FONT_RES_ID);
        mAccentTypeface = ResourcesCompat.getFont(context, ACCENT_FONT_RES_ID);

        setOrientation(VERTICAL);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);

        inflate(getContext(), R.layout.layout_tape_item_view, this);
        ButterKnife.bind(this, this);

        setImage(null);
        updateFont();
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setPlaceholder(@DrawableRes int placeholderResId) {
        if (placeholderResId != mCurrentPlaceholder) {
            mCurrentPlaceholder = placeholderResId;
            mImageView.getHierarchy().setPlaceholderImage(placeholderResId);
        }
    }

    public void setImage(final Image image) {
        // Only an aspect above 1 selects the horizontal dimensions; square, portrait and null
        // images use the vertical ones.
        float aspect = image == null ? DEFAULT_IMAGE_ASPECT : image.getAspect();
        int height;
        int deltaHeight;
        if (aspect > DEFAULT_IMAGE_ASPECT) {
            height = mHorizontalImageHeight;
            deltaHeight = mHorizontalImageDeltaHeight;
        } else {
            height = mVerticalImageHeight;
            deltaHeight = mVerticalImageDeltaHeight;
        }

        // Layout is redone when no aspect is recorded, when the image flips between landscape and
        // portrait, or when the aspect moves by more than 0.01.
        boolean changeImageAspects = mImageAspect == UNKNOWN_ASPECT ||
                (aspect > DEFAULT_IMAGE_ASPECT) != (mImageAspect > DEFAULT_IMAGE_ASPECT) ||
                Math.abs(mImageAspect - aspect) > ASPECT_TOLERANCE;
        if (changeImageAspects) {
            // Example: height 100, deltaHeight 20 and aspect 1.5 give width 150 and mZoomRatio
            // 1.2; deltaWidth is 180 - 150 = 30, so topMargin is 10 and each side margin is
            // max(mHorizontalPadding, 15), half the zoom growth on each side.
            int width = (int) (height * aspect);
            mZoomRatio = (height + deltaHeight) / (float) height;
            int deltaWidth = (int) (width * mZoomRatio) - width;

            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.topMargin = deltaHeight / 2;

            int horizontalMargin = Math.max(mHorizontalPadding, deltaWidth / 2);
            layoutParams.leftMargin = horizontalMargin;
            layoutParams.rightMargin = horizontalMargin;
            mImageView.setLayoutParams(layoutParams);

            // The text column gets the image's width and side margins so the two line up.
            setTextSizeAndSpacing(mTextView, width, horizontalMargin);

            // Reapplies the current focus state instantly so the scale matches the new zoom ratio.
            updateImageZoom(false);
        }

        String url = image == null ? null : image.getUrl();
        setImageFromUrl(url, height);
    }

    private void setImageFromUrl(String url, int imageHeight) {
        // The URL is sized by height only (width 0) before the emptiness check.
        url = Utility.configureUrlWithSizes(url, 0, imageHeight);
        // An empty or null URL installs a controller with no request, built from the old one,
        // which clears the shown image, and the supplier is then closed and released.
        if (TextUtils.isEmpty(url)) {
            DraweeController old = mImageView.getController();
            DraweeController dc = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(null)
                    .setOldController(old)
                    .build();

            mImageView.setController(dc);

            if (mImageDataSourceSupplier != null) {
                mImageDataSourceSupplier.close();
                mImageDataSourceSupplier = null;
            }
        } else {
            // The supplier is created and attached to the image view on the first non-empty URL
            // after a release, then reused for later URLs.
            if (mImageDataSourceSupplier == null) {
                mImageDataSourceSupplier = new DynamicDataSourceSupplier();
                mImageDataSourceSupplier.attach(mImageView);
            }
            mImageDataSourceSupplier.setImage(url, null);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateFont();
        // Focus changes animate, unlike the instant zoom applied from setImage.
        updateImageZoom(true);
    }

    private void updateFont() {
        Typeface tf = isFocused() ? mAccentTypeface : mRegularTypeface;
        if (tf != mTextView.getTypeface()) {
            mTextView.setTypeface(tf);
        }
    }

    private void updateImageZoom(boolean animate) {
        boolean isSelected = isFocused();
        if (isSelected) {
            selectImage(mImageView, animate);
        } else {
            unselectImage(mImageView, animate);
        }
    }

    private void selectImage(View imageView, boolean animate) {
        // An animated select is skipped when already selected, so a running zoom-in is not
        // restarted; the duration is derived from the remaining scale distance against the full
        // zoom range.
        if (animate) {
            if (!mImageSelected) {
                float delta = mZoomRatio - DEFAULT_ZOOM_RATIO;
                int duration = ANIMATION_HELPER.getInDuration(
                        mZoomRatio - imageView.getScaleX(), delta);
                // Cancelling first stops any running zoom-out from competing with the new
                // animation.
                ViewCompat.animate(imageView).cancel();
                ViewCompat.animate(imageView)
                        .scaleX(mZoomRatio)
                        .scaleY(mZoomRatio)
                        .alpha(SELECTED_IMAGE_ALPHA)
                        .setInterpolator(IN_INTERPOLATOR)
                        .setDuration(duration)
                        .start();
            }
        } else {
            ViewCompat.animate(imageView).cancel();
            imageView.setScaleX(mZoomRatio);
            imageView.setScaleY(mZoomRatio);
            imageView.setAlpha(SELECTED_IMAGE_ALPHA);
        }
        // Set on both paths so the next animated call sees the state just applied.
        mImageSelected = true;
    }

    private void unselectImage(View imageView, boolean animate) {
        if (animate) {
            // Mirrors selectImage: it zooms out only when the last state was selected, returning
            // scale to 1 and alpha to 0.75.
            if (mImageSelected) {
                float delta = mZoomRatio - DEFAULT_ZOOM_RATIO;
                int duration = ANIMATION_HELPER.getOutDuration(
                        imageView.getScaleX() - DEFAULT_ZOOM_RATIO, delta);
                ViewCompat.animate(imageView).cancel();
                ViewCompat.animate(imageView)
                        .scaleX(DEFAULT_IMAGE_ASPECT)
                        .scaleY(DEFAULT_IMAGE_ASPECT)
                        .alpha(DEFAULT_IMAGE_ALPHA)
                        .setInterpolator(OUT_INTERPOLATOR)
                        .setDuration(duration)
                        .start();
            }
        } else {
            ViewCompat.animate(imageView).cancel();
            // Only the instant path also clears the activated flag.
            imageView.setActivated(false);
            imageView.setScaleX(DEFAULT_IMAGE_ASPECT);
            imageView.setScaleY(DEFAULT_IMAGE_ASPECT);
            imageView.setAlpha(DEFAULT_IMAGE_ALPHA);
        }
        mImageSelected = false;
    }

    private static void setTextSizeAndSpacing(TextView textView, int width, int horizontalMargin) {
        LinearLayout.LayoutParams textLayoutParams =
                (LinearLayout.LayoutParams) textView.getLayoutParams();
        textLayoutParams.width = width;
        textLayoutParams.leftMargin = horizontalMargin;
        textLayoutParams.rightMargin = horizontalMargin;
        textView.setLayoutParams(textLayoutParams);
    }
}
