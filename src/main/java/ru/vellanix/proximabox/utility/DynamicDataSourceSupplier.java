/*
 * Supplies DynamicDataSource instances to a Fresco controller and remembers the last requested URL
 * or resource so the image can change after attach. attach installs a controller that calls get,
 * and get closes any earlier source and starts a new one from the stored request. setImage and
 * setResource store the request and, while a source is open and unfinished, retarget it directly,
 * so the view switches images without a new controller.
 */
package ru.vellanix.proximabox.utility;

import android.text.TextUtils;

import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Позволяет изменить ссылку для загрузки изображения
 */
public final class DynamicDataSourceSupplier implements Supplier<DataSource<CloseableReference<CloseableImage>>> {

    /**
     * mUrl and mResourceId are exclusive: each setter clears the other, and a positive resource id
     * wins in get.
     */
    private String mUrl;
    private int mResourceId;

    private Postprocessor mPostprocessor;

    private DynamicDataSource mDataSource;

    public void setImage(String url, Postprocessor postprocessor) {
        mResourceId = 0;
        mUrl = url;
        mPostprocessor = postprocessor;

        if (hasAvailable(mDataSource)) {
            // An empty URL is stored but does not touch the live source, which keeps its current
            // image.
            if (!TextUtils.isEmpty(mUrl)) {
                mDataSource.setImageFromUrl(mUrl, mPostprocessor);
            }
        }
    }

    public void setResource(int resId, Postprocessor postprocessor) {
        mResourceId = resId;
        mUrl = null;
        mPostprocessor = postprocessor;

        if (hasAvailable(mDataSource)) {
            if (mResourceId > 0) {
                mDataSource.setImageFromResource(mResourceId, mPostprocessor);
            }
        }
    }

    @Override
    public DataSource<CloseableReference<CloseableImage>> get() {
        // Only one source is kept; the previous one is closed before a new one replaces it.
        close();

        mDataSource = new DynamicDataSource();

        if (mResourceId > 0) {
            mDataSource.setImageFromResource(mResourceId, mPostprocessor);
        } else if (!TextUtils.isEmpty(mUrl)) {
            mDataSource.setImageFromUrl(mUrl, mPostprocessor);
        }

        return mDataSource;
    }

    public void attach(SimpleDraweeView view) {
        // Passing the view's old controller lets Fresco reuse it; the controller asks this
        // supplier whenever it needs a data source.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setAutoPlayAnimations(true);

        builder.setDataSourceSupplier(this);
        view.setController(builder.build());
    }

    public void close() {
        if (hasAvailable(mDataSource)) {
            mDataSource.close();
            mDataSource = null;
        }
    }

    private static boolean hasAvailable(DataSource dataSource) {
        // A closed or finished source can no longer take new images, so it counts as unavailable.
        return (dataSource != null && !dataSource.isClosed() && !dataSource.isFinished());
    }

}
