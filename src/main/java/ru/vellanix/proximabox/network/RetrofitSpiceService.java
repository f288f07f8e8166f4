/*
 * Base class for a RoboSpice service that runs Retrofit and raw OkHttp requests over a single
 * shared client. onCreate makes sure a persistent cookie manager is the default handler, then
 * builds the OkHttpClient and a Retrofit instance on the base URL supplied by the subclass.
 * addRequest injects that client or a cached Retrofit interface proxy into each request before
 * handing it to RoboSpice. The cache manager uses a persister that stores nothing, so RoboSpice
 * never serves cached results and only OkHttp's HTTP cache remains.
 */
package ru.vellanix.proximabox.network;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import ru.vellanix.proximabox.network.cookies.PersistentCookieManager;
import ru.vellanix.proximabox.network.requests.OkHttpSpiceRequest;
import ru.vellanix.proximabox.network.requests.RetrofitSpiceRequest;

abstract class RetrofitSpiceService extends SpiceService {
    /**
     * Retrofit proxies keyed by interface class, so each interface is created through mRetrofit at
     * most once for the service's lifetime.
     */
    private final Map<Class<?>, Object> mInterfaces = new HashMap<>();

    private OkHttpClient mHttpClient;
    private Retrofit mRetrofit;

    @Override
    public void onCreate() {
        super.onCreate();

        // Reuses an existing PersistentCookieManager if one is already the default handler, so a
        // restarted service keeps the same cookie store instead of replacing it.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (!(cookieHandler instanceof PersistentCookieManager)) {
            cookieHandler = new PersistentCookieManager(this, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieHandler);
        }

        // mHttpClient and mRetrofit are set only here, so addRequest relies on onCreate having run
        // first.
        mHttpClient = NetworkClientFactory.createHttpClient(this, cookieHandler);
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .addConverterFactory(ConverterFactory.createGsonConverterFactory())
                .client(mHttpClient)
                .build();
    }

    /**
     * Base URL for Retrofit; it is read once, in onCreate.
     */
    protected abstract String getServerUrl();

    /**
     * Looks up the proxy for the interface and, on a miss, creates and stores it; later requests
     * for the same interface get that same object.
     */
    @SuppressWarnings("unchecked")
    private <T> T getRetrofitService(Class<T> interfaceClass) {
        T service = (T) mInterfaces.get(interfaceClass);

        if (service == null) {
            service = mRetrofit.create(interfaceClass);
            mInterfaces.put(interfaceClass, service);
        }

        return service;
    }

    /**
     * A request can be both kinds: the two checks are independent, so it may receive the client as
     * well as a service. The injection must happen before super.addRequest queues the request.
     */
    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof OkHttpSpiceRequest) {
            ((OkHttpSpiceRequest) request.getSpiceRequest()).setHttpClient(mHttpClient);
        }
        if (request.getSpiceRequest() instanceof RetrofitSpiceRequest) {
            final RetrofitSpiceRequest retrofitRequest = (RetrofitSpiceRequest) request.getSpiceRequest();
            retrofitRequest.setService(getRetrofitService(retrofitRequest.getInterfaceClass()));
        }
        super.addRequest(request, listRequestListener);
    }

    /**
     * Registers only the no-op persister factory, so every data class gets a persister that keeps
     * nothing.
     */
    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new NoObjectPersisterFactory(application));
        return cacheManager;
    }

    /**
     * Persister factory whose persisters report an empty cache: loads return null, lookups return
     * false, removals do nothing, and saving returns the data without storing it.
     */
    private static final class NoObjectPersisterFactory extends ObjectPersisterFactory {

        public NoObjectPersisterFactory(Application application) {
            super(application);
        }

        @Override
        public <DATA> ObjectPersister<DATA> createObjectPersister(final Class<DATA> clazz) throws CacheCreationException {
            // Anonymous persister for the requested class; saveDataToCacheAndReturnData passes the
            // result straight through, so requests still deliver their data even though nothing is
            // cached.
            return new ObjectPersister<DATA>(getApplication(), clazz) {

                @Override
                public DATA loadDataFromCache(Object o, long aLong) throws CacheLoadingException {
                    return null;
                }

                @Override
                public long getCreationDateInCache(Object o) throws CacheLoadingException {
                    return 0;
                }

                @Override
                public List<Object> getAllCacheKeys() {
                    return null;
                }

                @Override
                public boolean isDataInCache(Object o, long aLong) {
                    return false;
                }

                @Override
                public List<DATA> loadAllDataFromCache() throws CacheLoadingException {
                    return null;
                }

                @Override
                public void removeAllDataFromCache() {
                }

                @Override
                public boolean removeDataFromCache(Object o) {
                    return false;
                }

                @Override
                public DATA saveDataToCacheAndReturnData(DATA data, Object o) throws CacheSavingException {
                    return data;
                }
            };
        }
    }
}
