package ru.vellanix.proximabox.network.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A CookieManager whose cookies outlive the process: every cookie it keeps is also written to
 * SharedPreferences and read back when the next manager is created.
 */
public final class PersistentCookieManager extends CookieManager {

    public PersistentCookieManager(Context context, CookiePolicy cookiePolicy) {
        super(new PersistentCookieStore(context), cookiePolicy);
    }

    /**
     * The platform's in-memory store does the matching; this class mirrors its changes into
     * preferences, one entry per cookie under its name, domain and path.
     */
    private static final class PersistentCookieStore implements CookieStore {

        private static final String PREFERENCES_NAME = "cookies";

        private static final String KEY_URI = "uri";
        private static final String KEY_NAME = "name";
        private static final String KEY_VALUE = "value";
        private static final String KEY_DOMAIN = "domain";
        private static final String KEY_PATH = "path";
        private static final String KEY_SECURE = "secure";
        private static final String KEY_VERSION = "version";
        /**
         * Absolute time in ms, or -1 for a cookie without an expiry.
         */
        private static final String KEY_EXPIRES = "expires";

        private final CookieStore mStore = new CookieManager().getCookieStore();
        private final SharedPreferences mPreferences;

        PersistentCookieStore(Context context) {
            mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            load();
        }

        /**
         * Expired and unreadable entries are dropped from the preferences.
         */
        private void load() {
            final SharedPreferences.Editor editor = mPreferences.edit();
            final long now = System.currentTimeMillis();
            for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
                try {
                    final JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                    final long expires = json.getLong(KEY_EXPIRES);
                    if (expires >= 0 && expires <= now) {
                        editor.remove(entry.getKey());
                        continue;
                    }
                    final HttpCookie cookie = new HttpCookie(json.getString(KEY_NAME), json.optString(KEY_VALUE));
                    cookie.setDomain(json.optString(KEY_DOMAIN, null));
                    cookie.setPath(json.optString(KEY_PATH, null));
                    cookie.setSecure(json.getBoolean(KEY_SECURE));
                    cookie.setVersion(json.getInt(KEY_VERSION));
                    cookie.setMaxAge(expires < 0 ? -1 : (expires - now) / 1000);
                    mStore.add(json.isNull(KEY_URI) ? null : URI.create(json.getString(KEY_URI)), cookie);
                } catch (JSONException | IllegalArgumentException e) {
                    editor.remove(entry.getKey());
                }
            }
            editor.apply();
        }

        private static String keyOf(HttpCookie cookie) {
            return cookie.getName() + "|" + String.valueOf(cookie.getDomain()).toLowerCase(Locale.US)
                    + "|" + cookie.getPath();
        }

        private static String encode(URI uri, HttpCookie cookie) {
            try {
                final long maxAge = cookie.getMaxAge();
                return new JSONObject()
                        .put(KEY_URI, uri == null ? JSONObject.NULL : uri.toString())
                        .put(KEY_NAME, cookie.getName())
                        .put(KEY_VALUE, cookie.getValue())
                        .put(KEY_DOMAIN, cookie.getDomain())
                        .put(KEY_PATH, cookie.getPath())
                        .put(KEY_SECURE, cookie.getSecure())
                        .put(KEY_VERSION, cookie.getVersion())
                        .put(KEY_EXPIRES, maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * A cookie with max age 0 removes the stored one, as in the in-memory store.
         */
        @Override
        public synchronized void add(URI uri, HttpCookie cookie) {
            mStore.add(uri, cookie);
            if (cookie.getMaxAge() == 0) {
                mPreferences.edit().remove(keyOf(cookie)).apply();
            } else {
                mPreferences.edit().putString(keyOf(cookie), encode(uri, cookie)).apply();
            }
        }

        @Override
        public List<HttpCookie> get(URI uri) {
            return mStore.get(uri);
        }

        @Override
        public List<HttpCookie> getCookies() {
            return mStore.getCookies();
        }

        @Override
        public List<URI> getURIs() {
            return mStore.getURIs();
        }

        @Override
        public synchronized boolean remove(URI uri, HttpCookie cookie) {
            mPreferences.edit().remove(keyOf(cookie)).apply();
            return mStore.remove(uri, cookie);
        }

        @Override
        public synchronized boolean removeAll() {
            mPreferences.edit().clear().apply();
            return mStore.removeAll();
        }
    }
}
