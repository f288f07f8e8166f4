package ru.vellanix.proximabox;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fresco's network fetcher on OkHttp instead of HttpURLConnection, so image loads follow redirects
 * between http and https. Fresco keeps its own caches, so the client has no HTTP cache.
 */
final class AlternativeNetworkFetcher extends BaseNetworkFetcher<FetchState> {

    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    /**
     * Runs on OkHttp's threads. A cancelled load reports a cancellation, not a failure.
     */
    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        final Call call = mClient.newCall(new Request.Builder()
                .url(fetchState.getUri().toString())
                .build());

        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // Cancelling may close a TLS socket, which must not happen on the main thread.
                mClient.dispatcher().executorService().execute(call::cancel);
            }
        });

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("Unexpected HTTP code " + response));
                        return;
                    }
                    // -1 when the server sends no length.
                    callback.onResponse(body.byteStream(), (int) body.contentLength());
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    callback.onCancellation();
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }
}
