/*
 * Lazily builds one process-wide ProximaAppComponents and returns that same instance on every
 * later call, whatever context is passed.
 */
package ru.vellanix.proximabox.providers.appcomponts;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public final class Components {
    private static final AtomicReference<AppComponents> APP_COMPONENTS_REF = new AtomicReference<>();

    public static AppComponents appComponents(Context context) {
        final Context appContext = context.getApplicationContext();
        // The check and the set share one lock, so concurrent first calls create a single
        // instance.
        synchronized (APP_COMPONENTS_REF) {
            AppComponents appComponents = APP_COMPONENTS_REF.get();
            if (appComponents == null) {
                appComponents = new ProximaAppComponents(appContext);
                APP_COMPONENTS_REF.set(appComponents);
            }
            return appComponents;
        }
    }
}
