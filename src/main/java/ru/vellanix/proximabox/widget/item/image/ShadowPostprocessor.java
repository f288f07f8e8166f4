/*
 * A Fresco postprocessor that merges shadow bitmaps decoded from drawable resources into the
 * decoded image through BitmapUtils.mergeBitmaps. Two flags choose a bottom shadow and a top-left
 * shadow, and either, both or neither can be applied.
 */
package ru.vellanix.proximabox.widget.item.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

import ru.vellanix.proximabox.BitmapUtils;
import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.R;

public final class ShadowPostprocessor extends BasePostprocessor {
    private boolean bottomShadow;
    private boolean leftTopShadow;

    public ShadowPostprocessor(boolean bottomShadow, boolean leftTopShadow) {
        this.bottomShadow = bottomShadow;
        this.leftTopShadow = leftTopShadow;
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Includes both flags, e.g. "addShadows:true:false", so each flag combination is cached
        // separately.
        return new SimpleCacheKey(getName() + ":" + bottomShadow + ":" + leftTopShadow);
    }

    @Override
    public String getName() {
        return "addShadows";
    }

    @Override
    public void process(Bitmap bitmap) {
        if(bottomShadow) {
            Bitmap shadow = BitmapFactory.decodeResource(ProximaApplication.getInstance().getResources(), R.drawable.item_title_background);
            // Scaled to the full image width and one third of its height, e.g. a 300×450 image
            // gets a 300×150 shadow.
            Bitmap scaledShadow = Bitmap.createScaledBitmap(shadow, bitmap.getWidth(), bitmap.getHeight() / 3, false);
            BitmapUtils.mergeBitmaps(bitmap, scaledShadow, new BitmapUtils.BitmapParams(-1, -3));
        }
        if(leftTopShadow) {
            Bitmap shadow = BitmapFactory.decodeResource(ProximaApplication.getInstance().getResources(), R.drawable.item_counter_background);
            // Height is half the image; width is w×h/(2×shadowHeight) in integer math, e.g. a
            // 300×450 image with a 90-pixel-tall shadow gives 135000/180 = 750 wide and 225 high.
            Bitmap scaledShadow = Bitmap.createScaledBitmap(shadow, bitmap.getWidth() * bitmap.getHeight() / (2 * shadow.getHeight()), bitmap.getHeight() / 2, false);
            BitmapUtils.mergeBitmaps(bitmap, scaledShadow, new BitmapUtils.BitmapParams(-3, -1));
        }
    }
}
