package ru.vellanix.proximabox.network.requests;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.Source;
import ru.vellanix.proximabox.model.VideomoreData;

/**
 * Turns play parameters into a MediaTrack, asking an external video source for the stream when
 * the parameters name one.
 */
final class ExternalSourceLoader {

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private ExternalSourceLoader() {
        throw new UnsupportedOperationException(
                "This is a utility class and cannot be instantiated");
    }

    /**
     * Runs on the calling thread. Without a source, or with a webcaster one, the play url is the
     * HLS stream itself, as in ActorFactory.createPlayActor. A videomore source url is loaded and
     * its answer gives the stream: the Widevine one when it is encrypted by Widevine, otherwise the
     * HLS one, or the live one when there is no HLS url.
     */
    static MediaTrack getMediaTrackBlocking(OkHttpClient client, Parameters parameters) throws IOException {
        final Source source = parameters.getSource();
        if (source == null || source.getType() != Source.Type.VIDEOMORE) {
            return MediaTrack.hls(parameters.getUrl());
        }

        final VideomoreData data = loadVideomoreData(client, source.getUrl());
        if (data.isEncryptedByWidevine()) {
            return MediaTrack.builder()
                    .format(MediaTrack.Format.WIDEVINE_CLASSIC)
                    .url(data.getWidevine())
                    .build();
        }
        return MediaTrack.hls(TextUtils.isEmpty(data.getHls()) ? data.getLive() : data.getHls());
    }

    private static VideomoreData loadVideomoreData(OkHttpClient client, String url) throws IOException {
        final Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            // The answer's keys match the model's field names, so no naming policy is needed.
            return new Gson().fromJson(response.body().charStream(), VideomoreData.class);
        }
    }
}
