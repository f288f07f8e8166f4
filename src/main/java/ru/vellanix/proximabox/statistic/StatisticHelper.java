/*
 * Builds a category, an action and a params map for each app event and routes them to one or both
 * Statistic sinks. The StringDef annotations restrict arguments to the listed constants only at
 * lint time, and at run time any string passes. Playing events always reach VellanixStatistic and
 * reach YaStatistic only for play and pause. Sleep and ping events reach VellanixStatistic alone,
 * and page opens reach both with differently built maps.
 */
package ru.vellanix.proximabox.statistic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points that build the params for each event and send it to VellanixStatistic,
 * YaStatistic, or both.
 */
public final class StatisticHelper {

    /**
     * SOURCE retention makes this a compile-time check only. Nothing of it remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({CATEGORY_SLEEP, CATEGORY_MENU, CATEGORY_PLAYING, CATEGORY_ERR, CATEGORY_NET})
    public @interface Category {}

    public static final String CATEGORY_SLEEP = "sleep";

    public static final String CATEGORY_MENU = "menu";

    public static final String CATEGORY_PLAYING = "playing";

    public static final String CATEGORY_ERR = "err";

    public static final String CATEGORY_NET = "net";

    /**
     * Also a lint-only constraint. ACTION_PLAYING shares the string "playing" with
     * CATEGORY_PLAYING, but they are used in different slots.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ACTION_ON, ACTION_OFF, ACTION_OPEN_PAGE, ACTION_PLAY, ACTION_PAUSE, ACTION_FREEZE, ACTION_PLAYING,
            ACTION_BITRATE_CHANGE, ACTION_CONTENT_CHANGE, ACTION_BUFFERING_START, ACTION_BUFFERING_FINISH,
            ACTION_CHUNK_START, ACTION_CHUNK_FINISH, ACTION_CHUNK_ERROR,
            ACTION_PLAYLIST_START, ACTION_PLAYLIST_FINISH, ACTION_PLAYLIST_ERROR, ACTION_HTTP_NET, ACTION_CHUNK_BAD_LOAD_TIME, ACTION_PLAYLIST_BAD_LOAD_TIME, ACTION_PING})
    public @interface Action {}

    /**
     * reportSleep sends ON when the device goes to sleep (screen off) and OFF when it wakes.
     */
    public static final String ACTION_ON = "on";

    public static final String ACTION_OFF = "off";

    public static final String ACTION_OPEN_PAGE = "page";

    public static final String ACTION_PLAY = "play";

    public static final String ACTION_PAUSE = "pause";

    public static final String ACTION_FREEZE = "frz";

    /**
     * Sent by reportPing under CATEGORY_NET with sleep and playing flags.
     */
    public static final String ACTION_PING = "ping";

    public static final String ACTION_PLAYING = "playing";

    public static final String ACTION_BITRATE_CHANGE = "bitrate_change";

    public static final String ACTION_CONTENT_CHANGE = "content_change";

    public static final String ACTION_BUFFERING_START = "buffering_start";

    public static final String ACTION_BUFFERING_FINISH = "buffering_finish";

    public static final String ACTION_CHUNK_START = "get_chunk_start";

    public static final String ACTION_CHUNK_FINISH = "get_chunk_finish";

    public static final String ACTION_CHUNK_ERROR = "get_chunk_err";

    public static final String ACTION_PLAYLIST_START = "get_playlist_start";

    public static final String ACTION_PLAYLIST_FINISH = "get_playlist_finish";

    public static final String ACTION_PLAYLIST_ERROR = "get_playlist_err";

    public static final String ACTION_HTTP_NET = "http_net";

    public static final String ACTION_CHUNK_BAD_LOAD_TIME = "chunk_bad_load_time";

    public static final String ACTION_PLAYLIST_BAD_LOAD_TIME = "playlist_bad_load_time";

    /**
     * EXTRA_ keys name the entries of params maps. reportMenu uses ID, RID, ACTION, PAGE, TYPE and
     * TITLE.
     */
    public static final String EXTRA_CONTEXT = "context";

    public static final String EXTRA_ACTION = "action";

    public static final String EXTRA_ID = "id";

    public static final String EXTRA_RID = "rid";

    public static final String EXTRA_TYPE = "type";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_BITRATE = "br";

    public static final String EXTRA_SIZE = "size";

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_DURATION = "duration";

    public static final String EXTRA_TIME = "time";

    public static final String EXTRA_PAGE = "page";

    public static final String EXTRA_POS = "pos";

    public static final String EXTRA_OLD_ID = "oid";

    public static final String EXTRA_NEW_ID = "nid";

    public static final String EXTRA_OLD_POS = "opos";

    public static final String EXTRA_NEW_POS = "npos";

    public static final String EXTRA_OLD_BITRATE = "obr";

    public static final String EXTRA_NEW_BITRATE = "nbr";


    /**
     * Every page value begins with "screen_", which reportMenu strips to build the id sent to
     * YaStatistic.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PAGE_CHANNELS_FAST, PAGE_TARIFF_OVERVIEW, PAGE_SETTINGS, PAGE_SETTINGS_ETHERNET, PAGE_SETTINGS_WIFI, PAGE_PROFILE, PAGE_DEVICES_LIST, PAGE_LIST, PAGE_AUTH, PAGE_HOME, PAGE_PLAYER, PAGE_PIN, PAGE_CART_HISTORY, PAGE_TARIFFS, PAGE_SCREEN_DESCRIPTION, PAGE_HOME_FRAGMENT, PAGE_POPUP, PAGE_TARIFF_CHANNELS_LIST, PAGE_TARIFF_ENABLE})
    public @interface Page {}

    public static final String PAGE_CHANNELS_FAST = "screen_channels";

    public static final String PAGE_TARIFF_OVERVIEW = "screen_tariff";

    public static final String PAGE_SETTINGS = "screen_settings_root";

    public static final String PAGE_SETTINGS_ETHERNET = "screen_settings_ethernet";

    public static final String PAGE_SETTINGS_WIFI = "screen_settings_wifi";

    public static final String PAGE_PROFILE = "screen_profile";

    public static final String PAGE_DEVICES_LIST = "screen_devices_list";

    public static final String PAGE_LIST = "screen_list";

    public static final String PAGE_AUTH = "screen_auth";

    public static final String PAGE_HOME = "screen_home";

    public static final String PAGE_PLAYER = "screen_player";

    public static final String PAGE_PIN = "screen_pin";

    public static final String PAGE_CART_HISTORY = "screen_cart_history";

    public static final String PAGE_TARIFFS = "screen_tariffs";

    public static final String PAGE_SCREEN_DESCRIPTION = "screen_description";

    public static final String PAGE_HOME_FRAGMENT = "screen_home_fragment";

    public static final String PAGE_POPUP = "screen_popup";

    /**
     * TYPE_ values fill the EXTRA_TYPE entry and are not part of the Page set. reportMenu always
     * uses TYPE_NAVIGATION.
     */
    public static final String TYPE_LIVE = "live";

    public static final String TYPE_VOD = "vod";

    public static final String TYPE_NAVIGATION = "navigation";

    public static final String PAGE_TARIFF_CHANNELS_LIST = "screen_tariff_channels_list";

    public static final String PAGE_TARIFF_ENABLE = "screen_tariff_enable";

    public static final String TYPE_DVR = "dvr";

    /**
     * Throwing here also blocks creation through reflection.
     */
    private StatisticHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Errors go only to VellanixStatistic.
     */
    public static void reportError(@NonNull Context context, @Action String action, @Nullable Map<String, Object> params) {
        // params are passed on unchanged and may be null.
        VellanixStatistic vellanixStatistic = VellanixStatistic.getInstance(context);

        vellanixStatistic.report(CATEGORY_ERR, action, params);
    }

    public static void reportPlaying(@NonNull Context context, @Action String action, @Nullable Map<String, Object> params) {
        // For example, ACTION_BUFFERING_START skips this block and reaches only VellanixStatistic
        // below. Play and pause reach YaStatistic first, then VellanixStatistic.
        if (ACTION_PAUSE.equals(action) || ACTION_PLAY.equals(action)) {//в я статистику отправляем только паузу и воспроизведение
            YaStatistic yaStatistic = YaStatistic.getInstance();
            yaStatistic.report(CATEGORY_PLAYING, action, params);
        }

        VellanixStatistic vellanixStatistic = VellanixStatistic.getInstance(context);
        vellanixStatistic.report(CATEGORY_PLAYING, action, params);
    }

    public static void reportSleep(@NonNull Context context, boolean sleep) {
        // true means the sleep state turned on, so it maps to ACTION_ON.
        final String action = sleep ? ACTION_ON : ACTION_OFF;
        final VellanixStatistic vellanixStatistic = VellanixStatistic.getInstance(context);
        vellanixStatistic.report(CATEGORY_SLEEP, action, null);
    }

    public static void reportPing(@NonNull Context context, boolean isSleep, boolean isPlaying) {
        Map<String, Object> params = new HashMap<>();
        // Booleans are sent as strings. A screen off with nothing playing gives sleep=1 and
        // playing=0.
        params.put("sleep", isSleep ? "1" : "0");
        params.put("playing", isPlaying ? "1" : "0");
        VellanixStatistic.getInstance(context).report(CATEGORY_NET, ACTION_PING, params);
    }

    /**
     * One page open produces two reports with different params: the full set to VellanixStatistic
     * and a shorter set to YaStatistic.
     */
    public static void reportMenu(@NonNull Context context, @Page String page, String rId, String action, String contentId, @Nullable String title) {
        // The full map keeps every argument, even when it is null or empty, since HashMap accepts
        // null values.
        Map<String, Object> params = new HashMap<>();
        params.put(EXTRA_ID, contentId);
        params.put(EXTRA_RID, rId);
        params.put(EXTRA_ACTION, action);
        params.put(EXTRA_PAGE, page);

        final VellanixStatistic vellanixStatistic = VellanixStatistic.getInstance(context);
        vellanixStatistic.report(CATEGORY_MENU, ACTION_OPEN_PAGE, params);

        Map<String, Object> paramsYa
                = new HashMap<>();
        // "screen_player" becomes "player". replace removes every "screen_" occurrence, not only
        // the leading one.
        paramsYa.put(EXTRA_ID, page.replace("screen_", ""));
        paramsYa.put(EXTRA_TYPE, TYPE_NAVIGATION);
        // title and rId are added only when non-null and non-empty, because TextUtils.isEmpty
        // treats null as empty.
        if (!TextUtils.isEmpty(title)) {
            paramsYa.put(EXTRA_TITLE, title);
        }
        if (!TextUtils.isEmpty(rId)) {
            paramsYa.put(EXTRA_RID, rId);
        }
        final YaStatistic ya = YaStatistic.getInstance();
        ya.report(CATEGORY_MENU, ACTION_OPEN_PAGE, paramsYa);
    }
}
