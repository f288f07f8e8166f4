/*
 * Fresco data source whose image can be swapped while it stays subscribed. Each setImageFrom call
 * closes the current pipeline request, starts a new one for a resource id or URL, and forwards
 * that request's results, failures and progress into this source. setResult and getResult clone
 * the reference-counted image so this source and each caller hold their own, and closeResult
 * releases the copy kept here. Closing this source also closes the pipeline request, after which
 * the setters and subscriber callbacks do nothing.
 */
package ru.vellanix.proximabox.utility;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.common.executors.HandlerExecutorServiceImpl;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.util.concurrent.ExecutorService;

public final class DynamicDataSource extends AbstractDataSource<CloseableReference<CloseableImage>> {

    /**
     * Shared by all instances and created lazily by the first load that needs it.
     */
    private static ExecutorService sExecutorService;

    /**
     * The pipeline request in progress; null when none has been started or it was cleared.
     */
    private DataSource<CloseableReference<CloseableImage>> mUnderlyingDataSource;

    @Override
    protected void closeResult(CloseableReference<CloseableImage> result) {
        CloseableReference.closeSafely(result);
    }

    @Override
    public boolean setResult(CloseableReference<CloseableImage> result, boolean isLast) {
        // A clone is stored, so the caller still owns and closes the reference it passed in.
        return super.setResult(CloseableReference.cloneOrNull(result), isLast);
    }

    @Override
    public CloseableReference<CloseableImage> getResult() {
        // Each caller gets its own clone and must close it; the result is null when no image has
        // been set.
        return CloseableReference.cloneOrNull(super.getResult());
    }

    @Override
    public boolean close() {
        if (mUnderlyingDataSource != null) {
            mUnderlyingDataSource.close();
            mUnderlyingDataSource = null;
        }
        return super.close();
    }

    public void setImageFromResource(int resId, Postprocessor postprocessor) {
        if (isClosed()) {
            return;
        }

        // The previous request is closed first so that its callbacks and image are released before
        // a new one starts.
        if (mUnderlyingDataSource != null) {
            mUnderlyingDataSource.close();
            mUnderlyingDataSource = null;
        }

        // A non-positive id only clears the current request without starting another, so the last
        // result stays in place.
        if (resId > 0) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .setPostprocessor(postprocessor);

            // The request is started with this source as the caller context.
            mUnderlyingDataSource = Fresco.getImagePipeline().fetchDecodedImage(builder.build(), this);
            mUnderlyingDataSource.subscribe(makeSubscriber(), getExecutorService());
        }
    }

    public void setImageFromUrl(String url, Postprocessor postprocessor) {
        if (isClosed()) {
            return;
        }

        if (mUnderlyingDataSource != null) {
            mUnderlyingDataSource.close();
            mUnderlyingDataSource = null;
        }

        // A null or empty URL only clears the current request.
        if (!TextUtils.isEmpty(url)) {
            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(postprocessor);

            mUnderlyingDataSource = Fresco.getImagePipeline().fetchDecodedImage(builder.build(), this);
            mUnderlyingDataSource.subscribe(makeSubscriber(), getExecutorService());
        }
    }

    private static ExecutorService getExecutorService() {
        if (sExecutorService == null ||
                sExecutorService.isShutdown() || sExecutorService.isTerminated()) {

            // The Handler binds to the calling thread's Looper, so callbacks run on the thread
            // that first started a load; an executor that was shut down is replaced.
            sExecutorService = new HandlerExecutorServiceImpl(new Handler());
        }
        return sExecutorService;
    }

    private DataSubscriber<CloseableReference<CloseableImage>> makeSubscriber() {
        return new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
                if (isClosed()) {
                    return;
                }

                CloseableReference<CloseableImage> result = source.getResult();
                try {
                    // Results are always passed with isLast false, so this source never finishes
                    // and can accept later images.
                    setResult(result, false);
                } finally {
                    // The reference from source.getResult is a clone owned here, so it is closed
                    // once setResult has taken its own copy.
                    CloseableReference.closeSafely(result);
                }
            }

            @Override
            protected void onFailureImpl(DataSource source) {
                if (isClosed()) {
                    return;
                }
                // A failed load clears the image to null instead of failing this source, which
                // stays open for the next image.
                setResult(null, false);
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> source) {
                if (isClosed()) {
                    return;
                }
                // Progress is copied from the request currently running.
                setProgress(source.getProgress());
            }
        };
    }

}
