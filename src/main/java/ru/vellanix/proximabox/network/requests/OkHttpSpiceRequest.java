/*
 * Base for RoboSpice requests that use an OkHttp client supplied after construction. setHttpClient
 * is final, and getHttpClient returns null until it has been called.
 */
package ru.vellanix.proximabox.network.requests;

import com.octo.android.robospice.request.SpiceRequest;

import okhttp3.OkHttpClient;

public abstract class OkHttpSpiceRequest<T> extends SpiceRequest<T> {

    private OkHttpClient mClient;

    public OkHttpSpiceRequest(Class<T> clazz) {
        super(clazz);
    }

    public final void setHttpClient(OkHttpClient client) {
        mClient = client;
    }

    public OkHttpClient getHttpClient() {
        return mClient;
    }
}
