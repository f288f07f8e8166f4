/*
 * Base for requests that run a Retrofit call on a service of type R, which is injected through
 * setService and whose interface type getInterfaceClass exposes.
 */
package ru.vellanix.proximabox.network.requests;

import java.io.IOException;

import retrofit2.Call;

public abstract class RetrofitSpiceRequest<T, R> extends OkHttpSpiceRequest<T> {

    private R mService;
    private final Class<R> mInterfaceClass;

    public RetrofitSpiceRequest(Class<T> clazz, Class<R> interfaceClass) {
        super(clazz);
        mInterfaceClass = interfaceClass;
    }

    /**
     * Runs the call synchronously on the current thread and returns only the body, dropping the
     * status code and headers.
     */
    public static <S> S execute(Call<S> call) throws IOException {
        return call.execute().body();
    }

    public final Class<R> getInterfaceClass() {
        return mInterfaceClass;
    }

    public final void setService(R service) {
        mService = service;
    }

    public R getService() {
        return mService;
    }
}
