/*
 * Builds the OkHttpClient shared by the network layer. Each client gets fixed read and connect
 * timeouts, a cookie jar backed by the given CookieHandler, one disk cache shared by the whole
 * process, and a network interceptor built with a fixed user-agent string. The cache is created
 * lazily under a lock, so repeated clients reuse the same Cache object.
 */
package ru.vellanix.proximabox.network;

import android.content.Context;

import java.io.File;
import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

final class NetworkClientFactory {

    private static final String TAG = "NetworkClient";

    private static final int DEFAULT_CONNECTION_TIMEOUT = 20;
    private static final int DEFAULT_READ_TIMEOUT = 20;

    /**
     * Maximum size of the HTTP disk cache: 25 * 1024 * 1024 = 26214400 bytes.
     */
    private static final int DEFAULT_CACHE_SIZE = 25 * 1024 * 1024; // 25MiB

    /**
     * Process-wide cache; it is set on the first call of getCache and then kept.
     */
    private static Cache sCache;

    private NetworkClientFactory() {

    }

    /**
     * Создает OkHttpClient для запросов
     *
     * @param context       Контекст, используется для работы с кэш папкой
     * @param cookieHandler CookieHandler
     * @return OkHttpClient
     */
    public static OkHttpClient createHttpClient(Context context, CookieHandler cookieHandler) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        builder.connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        builder.cookieJar(new JavaNetCookieJar(cookieHandler));
        // Also installs the handler as the JVM-wide default, so any code using
        // CookieHandler.getDefault() sees the same cookies as this client.
        CookieHandler.setDefault(cookieHandler);

        // Only the first call picks the directory, from the Context it is given; later calls reuse
        // that Cache whatever context they pass.
        builder.cache(getCache(context));

        builder.addNetworkInterceptor(new UserAgentInterceptor(getUserAgent()));

        return builder.build();
    }

    /**
     * Formats the product name, then the fixed number once as text and once as an Integer, giving
     * "Proxima.TV/TVTcenter/Android 2020020303 2020020303".
     */
    public static String getUserAgent() {
        return String.format("%s/Android %s %s", "Proxima.TV/TVTcenter", "2020020303",
                Integer.valueOf(2020020303));
    }

    /**
     * Synchronized so that concurrent first calls cannot create two Cache objects over the same
     * directory.
     */
    private static synchronized Cache getCache(Context context) {
        if (sCache == null) {
            sCache = new Cache(getCacheDirectory(context), DEFAULT_CACHE_SIZE);
        }
        return sCache;
    }

    private static File getCacheDirectory(Context context) {
        final String cachePath = context.getCacheDir().getAbsolutePath() + "/httpCache";
        return new File(cachePath);
    }
}
