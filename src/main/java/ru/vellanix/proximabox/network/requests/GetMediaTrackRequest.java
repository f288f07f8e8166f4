/*
 * Resolves a MediaTrack for the given parameters by passing this request's OkHttp client to
 * ExternalSourceLoader's blocking loader. The client must be set with setHttpClient before the
 * request runs.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.model.Parameters;

public final class GetMediaTrackRequest extends OkHttpSpiceRequest<MediaTrack> {

    private final Parameters mParameters;

    public GetMediaTrackRequest(Parameters parameters) {
        super(MediaTrack.class);
        setRetryPolicy(new AppRetryPolicy());
        mParameters = parameters;
    }

    @Override
    public MediaTrack loadDataFromNetwork() throws Exception {
        return ExternalSourceLoader.getMediaTrackBlocking(getHttpClient(), mParameters);
    }
}
