/*
 * Sets up process-wide services when the application starts and exposes a few static values.
 * onCreate records the instance and whether this package answers the home intent. The MAC cache,
 * Fresco image loading and lifecycle statistics are set up only in the main process, while the
 * persistent cookie handler and the YandexMetrica activation run in every process. The static
 * getters return what onCreate stored, so before it runs they give null or false.
 */
package ru.vellanix.proximabox;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.yandex.metrica.YandexMetrica;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.network.cookies.PersistentCookieManager;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.Utility;

public final class ProximaApplication extends MultiDexApplication {

    private static final String PREFERENCES_KEY_MAC = "mac";

    private static ProximaApplication sInstance;
    private static String sMac;
    private static boolean sCategoryHome;

    public static ProximaApplication getInstance() {
        return sInstance;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        sInstance = this;
        // Computed in every process, so isCategoryHome() is valid outside the main process too.
        sCategoryHome = isCategoryHome(this);

        if (Common.hasMainProcess(this)) {
            initializeMacAddress();
            initializeFresco(this);
            Components.appComponents(this).lifecycleStatistics().attachToApplication(this);
        }
        initializeCookie(this);
        initializeYandexMetrica(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onLowMemory() {
        // Fresco is initialized only in the main process, so its caches are cleared only under the
        // same check.
        if (Common.hasMainProcess(this)) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
        super.onLowMemory();
    }

    private static void initializeYandexMetrica(final Application application) {

        final String yandexMetricaApiKey = "YANDEX_METRICA_API_KEY";

        YandexMetrica.activate(application.getApplicationContext(), yandexMetricaApiKey);
        YandexMetrica.enableActivityAutoTracking(application);
    }


    private static void initializeFresco(final Application application) {
        Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                .setNetworkFetcher(new AlternativeNetworkFetcher())
                .build()
        );
    }

    private static void initializeCookie(final Application application) {

        // Installs a default CookieHandler that accepts every cookie. java.net connections that
        // consult CookieHandler.getDefault share this handler.
        CookieHandler.setDefault(new PersistentCookieManager(application, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Uses the stored address when present. Only when none is stored is it read from the
     * interfaces and written back, so later starts reuse the first value found.
     */
    private static void initializeMacAddress() {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getInstance());

        sMac = preferences.getString(PREFERENCES_KEY_MAC, null);
        if (sMac == null) {
            sMac = readMacAddress();
            preferences.edit().putString(PREFERENCES_KEY_MAC, sMac).apply();
        }
    }

    /**
     * @return адрес первого сетевого интерфейса с аппаратным адресом, как aa:bb:cc:dd:ee:ff, или null
     */
    private static String readMacAddress() {
        // Takes the first interface, in the order the system lists them, whose hardware address
        // has exactly six bytes. Interfaces with no address or any other length are skipped.
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length == 6) {
                    final StringBuilder mac = new StringBuilder();
                    for (final byte part : address) {
                        // %02x on a Byte formats its unsigned 8-bit value, so (byte)0xAB prints
                        // "ab", with no sign extension.
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", part));
                    }
                    return mac.toString();
                }
            }
        } catch (SocketException ignored) {
            // no interfaces: no MAC
        }
        // Null when no interface qualifies or the interface list cannot be read.
        return null;
    }

    public static String getMac() {
        return sMac;
    }

    /**
     * @return true если наше приложение является поставщиком для главного экрана
     */
    public static boolean isCategoryHome() {
        return sCategoryHome;
    }


    /**
     * Lists activities that answer ACTION_MAIN with CATEGORY_HOME and returns true if any of them
     * belongs to this package. From Android M on, MATCH_ALL asks the platform not to filter that
     * list.
     */
    private static boolean isCategoryHome(final Context context) {

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
        final List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(intent, flags);
        for (final ResolveInfo resolveInfo : homes) {
            if (Utility.equalsObjects(context.getPackageName(), resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
