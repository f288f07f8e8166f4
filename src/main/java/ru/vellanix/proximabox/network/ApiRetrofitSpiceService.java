/*
 * RoboSpice service setup for the app's Retrofit requests. It fixes the worker pool size, the
 * server base URL and a network checker that does not hold requests back. A static helper reaches
 * the SpiceManager through the app components.
 */
package ru.vellanix.proximabox.network;

import android.app.Notification;
import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.providers.appcomponts.Components;

public final class ApiRetrofitSpiceService extends RetrofitSpiceService {
    @Override
    public int getThreadCount() {
        // At most three requests run at the same time, and further ones wait their turn.
        return 3;
    }

    @Override
    public Notification createDefaultNotification() {
        return null;
    }

    @Override
    protected String getServerUrl() {
        // Relative paths in IServerApi2 resolve against this base URL.
        // The "api.server.url" system property replaces it, e.g. with a stand-in server's URL.
        return System.getProperty("api.server.url", "https://api.provider.example/");
    }

    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        return new AppNetworkStateChecker();
    }

    @Deprecated
    public static SpiceManager getSpiceManager(Context context) {
        // A null context falls back to ProximaApplication.getInstance() before the components
        // lookup.
        if (context != null)
            return Components.appComponents(context).spiceManager();
        return Components.appComponents(ProximaApplication.getInstance()).spiceManager();
    }
}
