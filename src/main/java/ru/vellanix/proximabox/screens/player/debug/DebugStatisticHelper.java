/*
 * Turns playback, buffering and download events into named statistic events with parameter maps.
 * Start, finish, buffering and playing events go to StatisticHelper.reportPlaying, and error
 * events go to reportError. Playlist events use "get_playlist_*" names and segment events use
 * "get_chunk_*" names. Download parameters are built as key/value pairs with every value converted
 * to a string.
 */
package ru.vellanix.proximabox.screens.player.debug;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.statistic.StatisticHelper;

public final class DebugStatisticHelper {

    private DebugStatisticHelper() {
        // Throwing here also blocks instantiation through reflection, not just through the private
        // access.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    private static void sendPlaying(Context context, String type, Map<String, Object> params) {
        StatisticHelper.reportPlaying(context, type, params);
    }

    private static void sendError(Context context, String type, Map<String, Object> params) {
        StatisticHelper.reportError(context, type, params);
    }

    /**
     * Reads the arguments as alternating key and value, converting both with String.valueOf, so a
     * null becomes "null" and a trailing key with no value maps to "". For example, ("time", 120L,
     * "size", 2048, "url", null) gives {time="120", size="2048", url="null"}. A repeated key keeps
     * its last value.
     */
    private static Map<String, Object> buildParams(Object... params) {
        Map<String, Object> data = new HashMap<>(params.length / 2);
        int count = params.length;
        for (int i = 0; i < count; i += 2) {
            String k = String.valueOf(params[i]);
            String v = i + 1 < count ? String.valueOf(params[i + 1]) : "";
            data.put(k, v);
        }
        return data;
    }

    public static void dispatchPlaylistStart(Context context, String link) {
        sendPlaying(context, "get_playlist_start", buildParams("url", link));
    }

    public static void dispatchPlaylistFinish(Context context, String link, long time, int size) {
        sendPlaying(context, "get_playlist_finish", buildParams("time", time, "size", size, "url", link));
    }

    public static void dispatchPlaylistError(Context context, String link, long time, int code, String msg) {
        sendError(context, "get_playlist_err", buildParams("time", time, "code", code, "msg", msg, "url", link));
    }

    public static void dispatchSegmentStart(Context context, String link) {
        sendPlaying(context, "get_chunk_start", buildParams("url", link));
    }

    public static void dispatchSegmentFinish(Context context, String link, long time, int size) {
        sendPlaying(context, "get_chunk_finish", buildParams("time", time, "size", size, "url", link));
    }

    public static void dispatchSegmentError(Context context, String link, long time, int code, String msg) {
        sendError(context, "get_chunk_err", buildParams("time", time, "code", code, "msg", msg, "url", link));
    }

    public static void dispatchBufferingStart(Context context) {
        // Buffering events send null rather than an empty map.
        sendPlaying(context, "buffering_start", null);
    }

    public static void dispatchBufferingFinish(Context context) {
        sendPlaying(context, "buffering_finish", null);
    }

    public static void dispatchPlaying(Context context, long position, String id, long duration, String title,
            String ch) {
        // Milliseconds are truncated to whole seconds and cast to int, so 90500 ms gives 90.
        // Unlike buildParams, this method stores raw values, so a null id or title stays null and
        // pos stays an Integer.
        int pos = (int) TimeUnit.MILLISECONDS.toSeconds(position);
        int dur = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("title", title);
        params.put("pos", pos);
        params.put("type", ch);
        params.put("duration", dur);
        sendPlaying(context, "playing", params);
    }

}
