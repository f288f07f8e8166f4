/*
 * Builds the query-parameter maps that go with requests: a fixed common set, a billing set that
 * adds a platform entry to it, and a fresh auth set on each call that carries device identifiers.
 * The two shared maps are built once in the static initializer and wrapped unmodifiable, so
 * callers that need extra entries must copy them first.
 */
package ru.vellanix.proximabox;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.vellanix.proximabox.utility.Common;

public final class RequestDataManager {
    private static final Map<String, String> QUERY_MAP_COMMON;
    private static final Map<String, String> QUERY_MAP_BILLING;

    static {
        final Map<String, String> map = new HashMap<>();
        Common.putNonNull(map, "p", getPlatform());
        Common.putNonNull(map, "v", String.valueOf(2020020303));
        Common.putNonNull(map, "client", "telecom-centr");
        QUERY_MAP_COMMON = Collections.unmodifiableMap(map);

        final Map<String, String> billingMap = new HashMap<>();
        billingMap.put("platform", "payture");
        // Added after the platform entry, so a common key of the same name would overwrite it;
        // none of the three common keys clash with it.
        billingMap.putAll(QUERY_MAP_COMMON);
        QUERY_MAP_BILLING = Collections.unmodifiableMap(billingMap);
    }

    private static String getDeviceKey() {
        final Context context = ProximaApplication.getInstance();

        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Falls back to a random UUID when there is no Android ID, so in that case every call
        // yields a different key.
        return !TextUtils.isEmpty(androidId) ? String.format("android_id:%s", androidId)
                : String.format("uuid:%s", UUID.randomUUID().toString());

    }

    public static Map<String, String> getUnmodifiableBillingQueryMap() {
        return QUERY_MAP_BILLING;
    }

    public static Map<String, String> getUnmodifiableCommonQueryMap() {
        return QUERY_MAP_COMMON;
    }

    /**
     * Returns a new mutable map on every call; the common entries are merged last and win over any
     * key of the same name.
     */
    public static Map<String, String> createAuthQueryMap() {
        final Map<String, String> map = new HashMap<>();
        Common.putNonNull(map, "mac", ProximaApplication.getMac());
        Common.putNonNull(map, "device_key", getDeviceKey());
        Common.putNonNull(map, "serial", Build.SERIAL);
        Common.putNonNull(map, "device_type", getPlatform());
        map.putAll(QUERY_MAP_COMMON);
        return map;
    }

    public static String getPlatform() {
        return "android_tv";
    }
}
