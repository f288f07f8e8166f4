/*
 * Helpers for encoding upstream URLs into proxy paths with base64url, JSON accessors that return
 * null instead of throwing, a remaining-time estimate and an array bounds check.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import android.util.Base64;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class Utility {
    /**
     * URL_SAFE uses '-' and '_' for '+' and '/', NO_PADDING drops '=', and NO_WRAP avoids
     * newlines. The result is a single path segment with no dots.
     */
    static final int BASE64_URL_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    static final int BASE64_TRANSPORT_FLAGS = Base64.DEFAULT;

    static int millisToEnd(long time, int downloadedBytesLength, int contentLength) {
        // Speed is in bytes per millisecond, using integer division. For example, 500000 of
        // 1500000 bytes in 2000 ms gives 250 bytes/ms and 1000000 / 250 = 4000 ms left. Under 1
        // byte/ms the speed becomes 0 and the method returns -1.
        int speed = (int) time > 0 ? downloadedBytesLength / (int) time : 0;

        if (downloadedBytesLength <= 0)
            return -1;

        if (contentLength <= 0)
            return -1;

        if (speed <= 0.f)
            return -1;

        return (contentLength - downloadedBytesLength) / speed;
    }

    public static void delete(File f) {
        if (f != null && f.exists() && f.canWrite())
            f.delete();
    }

    static String base64UrlDecode(String encodedString) {
        // Both directions use the platform default charset for getBytes and new String.
        return new String(Base64.decode(encodedString.getBytes(), BASE64_URL_FLAGS));
    }

    static String base64UrlEncode(String string) {
        return new String(Base64.encode(string.getBytes(), BASE64_URL_FLAGS));
    }

    static Object getFromJson(JSONObject object, String name) {
        try {
            // A missing key and an explicit JSON null both give null.
            if (!object.has(name) || object.isNull(name))
                return null;

            return object.get(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static Boolean getBooleanFromJson(JSONObject object, String name) {
        try {
            if (!object.has(name) || object.isNull(name))
                return null;

            Object val = object.get(name);

            // Integer 1 means true and any other integer false; strings such as "true" and other
            // types return null.
            if (val instanceof Integer)
                return ((Integer) val).equals(1);

            if (val instanceof Boolean) {
                return (Boolean) val;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    static void putToJson(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static JSONObject parseJson(String rawString) {
        try {
            return new JSONObject(rawString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        // (offset | count) < 0 catches either value being negative because the sign bit survives
        // OR. Writing arrayLength - offset < count avoids overflow from offset + count. For
        // example, length 10, offset 8, count 3 gives 2 < 3 and throws.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException("length=" + arrayLength + "; regionStart=" + offset + "; regionLength=" + count);
        }
    }
}
