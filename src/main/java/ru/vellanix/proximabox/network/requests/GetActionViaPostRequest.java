package ru.vellanix.proximabox.network.requests;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Method;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.network.IServerApi2;

/**
 * Makes the HTTP request the parameters describe (url, method, headers, body, timeout) from this
 * device, then posts its answer to the return url with the request id. The server answers that
 * post with the action to run next.
 */
public final class GetActionViaPostRequest extends RetrofitSpiceRequest<Action, IServerApi2> {

    private final Parameters mParameters;

    public GetActionViaPostRequest(Parameters parameters) {
        super(Action.class, IServerApi2.class);
        // Not retried: the described request may be a POST, which must not be sent twice.
        setRetryPolicy(new NoRetryPolicy());
        mParameters = parameters;
    }

    @Override
    public Action loadDataFromNetwork() throws Exception {
        final Map<String, Object> answer = new HashMap<>();
        answer.put("req_id", mParameters.getRequestId());
        // Any HTTP status is returned to the server as is; only a failed connection is thrown.
        try (Response response = requestBlocking()) {
            answer.put("code", response.code());
            answer.put("body", response.body().string());
        }
        return execute(getService().postAction(mParameters.getReturnUrl(),
                RequestDataManager.getUnmodifiableCommonQueryMap(), answer));
    }

    private Response requestBlocking() throws IOException {
        final Request.Builder builder = new Request.Builder().url(mParameters.getUrl());
        for (Map.Entry<String, String> header : mParameters.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (mParameters.getMethod() == Method.POST) {
            // No media type here, so a Content-Type from the headers above is kept.
            builder.post(RequestBody.create(null, mParameters.getBody()));
        }
        // The shared client, with the whole call limited to the given timeout (5 s by default).
        final OkHttpClient client = getHttpClient().newBuilder()
                .callTimeout(mParameters.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .build();
        return client.newCall(builder.build()).execute();
    }
}
