/*
 * A FrameLayout that inflates a layout holding a SimpleDraweeView and sets its own width from the
 * bound item's image aspect ratio. bind stores the image's width and height, sets a placeholder
 * through Common, and loads the image URL through Utility.configureUrlWithSizes with the row
 * height and a lazily created DynamicDataSourceSupplier. bindOnlyBounds and unbind clear the image
 * instead. onMeasure multiplies the given height by the stored aspect, so binding changes the
 * width only when the new aspect differs from the old one. Subclasses add their views through the
 * setAdditionalViews hook, which runs at the end of init.
 */
package ru.vellanix.proximabox.widget.item;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.DynamicDataSourceSupplier;
import ru.vellanix.proximabox.utility.Utility;

public class BaseItemView extends FrameLayout {

    /**
     * Intrinsic image width (x) and height (y) of the bound item; (0,0) when there is none, which
     * gives aspect 1.
     */
    private final Point mBounds = new Point();

    private SimpleDraweeView mImageView;
    private int mImageHeight;

    /**
     * Created on the first non-empty URL and attached to mImageView; closed and set to null when
     * the image is cleared, so it exists only while an image request is active.
     */
    private DynamicDataSourceSupplier mImageDataSourceSupplier;

    public BaseItemView(Context context) {
        super(context);
        init();
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.base_item_view, this);

        setFocusable(false);
        setFocusableInTouchMode(false);

        mImageView = findViewById(R.id.main_image);
        mImageHeight = (int) getResources().getDimension(R.dimen.home_tape_row_default_height);

        setAdditionalViews();
    }

    /**
     * Runs from the BaseItemView constructor before any subclass constructor body or field
     * initializer, so an override must not rely on subclass fields being initialized yet;
     * mImageView is already set.
     */
    protected void setAdditionalViews() {
        // Hook for subclasses to add their own views.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width is height times aspect plus horizontal padding, and the height spec passes through
        // unchanged; e.g. height 300 with a 1920×1080 image gives 300×1.778 ≈ 533 plus padding.
        int width = (int) (height * calculateBestAspect(mBounds.x, mBounds.y)) + getPaddingLeft() + getPaddingRight();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setMainImageFromUrl(String url) {
        // Request the image scaled to the row height.
        String imageUrl = Utility.configureUrlWithSizes(url, 0, mImageHeight);
        // A null or empty sized URL clears the request while reusing the old controller, and
        // releases the supplier.
        if (TextUtils.isEmpty(imageUrl)) {
            mImageView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(null)
                            .setOldController(mImageView.getController())
                            .build());

            if (mImageDataSourceSupplier != null) {
                mImageDataSourceSupplier.close();
                mImageDataSourceSupplier = null;
            }
        } else {
            if (mImageDataSourceSupplier == null) {
                mImageDataSourceSupplier = new DynamicDataSourceSupplier();
                mImageDataSourceSupplier.attach(mImageView);
            }

            mImageDataSourceSupplier.setImage(imageUrl, null);
        }

    }

    public void bind(Item item) {
        setBoundsInternal(item);
        Common.setPlaceholderFromItem(mImageView, item);
        String image = null;
        if (item != null) {
            image = item.getImage() != null ? item.getImage().getUrl() : null;
        }
        setMainImageFromUrl(image);
    }

    /**
     * Sizes the view and shows the placeholder but clears any image request.
     */
    public void bindOnlyBounds(Item item) {
        setBoundsInternal(item);
        Common.setPlaceholderFromItem(mImageView, item);
        setMainImageFromUrl(null);
    }

    /**
     * Clears the placeholder and the image but leaves mBounds as is, so the width stays as last
     * bound.
     */
    public void unbind() {
        Common.setPlaceholderFromItem(mImageView, null);
        setMainImageFromUrl(null);
    }

    /**
     * Requests layout only when the aspect moves by more than 0.01, so rebinding items of the same
     * shape causes no relayout; e.g. going from 1.0 to 1.005 keeps the current layout.
     */
    private void setBoundsInternal(Item item) {
        float bestAspectBefore = calculateBestAspect(mBounds.x, mBounds.y);

        if(item != null && item.getImage() != null) {
            Image image = item.getImage();
            mBounds.set(image.getWidth(), image.getHeight());
        } else {
            mBounds.set(0,0);
        }

        if(Math.abs(bestAspectBefore - calculateBestAspect(mBounds.x, mBounds.y)) > 0.01) {
            requestLayout();
        }
    }

    /**
     * Zero width or height falls back to a square, which avoids a NaN or infinite aspect.
     */
    private static float calculateBestAspect(int width, int height) {
        return (width == 0 || height == 0) ? 1F : (float) width / (float) height;
    }
}
