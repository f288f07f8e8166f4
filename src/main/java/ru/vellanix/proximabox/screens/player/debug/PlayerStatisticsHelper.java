/*
 * Turns player lifecycle callbacks and load and track events into named statistic events, each
 * sent with a parameter map through StatisticHelper.reportPlaying or StatisticHelper.reportError.
 * Per-content state is kept between calls: the current id, the content type ("vod", "live" or
 * "dvr"), the last known bitrate and whether "play" was already sent. onContentChange should run
 * before onPlay so that id and type are filled in. While playing, an Rx subscription sends
 * "playing" reports at growing offsets and then every minute, until onPause or onDestroy disposes
 * it. Positions are read from the StreamBridge supplier and become -1 when it yields null.
 */
package ru.vellanix.proximabox.screens.player.debug;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.ObjectsCompat;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.screens.player.interfaces.AnalyticsListener;
import ru.vellanix.proximabox.screens.player.providers.StreamBridge;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.function.Supplier;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public class PlayerStatisticsHelper implements AnalyticsListener {

    /**
     * Lower bound for the ratio of bits received to bits played at the current bitrate during the
     * same download time; a chunk whose ratio falls below it is reported as a slow load.
     */
    private static final double MIN_DOWNOAD_RATIO = 1.5d;
    private static final int MAX_PLAYLIST_DOWNLOAD_TIME_MS = 500;
    /**
     * Largest gap, in either direction, between server time and the content's absolute time that
     * still counts as "live"; a larger gap makes the content "dvr".
     */
    private static final long MAX_LIVE_WINDOW_MS = 1000;
    private static final int UNKNOWN_BITRATE = -1;
    private static final long NO_POSITION = -1;
    private static final int PLAYING_STATISTIC_PERIOD_INTERVAL_S = 60;

    /**
     * Delays in seconds after onPlay for the first "playing" reports; each timer starts at
     * subscription, so they do not add up.
     */
    private static final Integer[] PLAYING_STATISTIC_FIRST_TIME_INTERVALS_S = new Integer[]{ 0, 2, 4, 6, 8, 10, 15, 20, 30, 45, 90 };

    private final Supplier<StreamBridge> mStreamBridgeSupplier;
    private final Context mContext;

    /**
     * Holds the running "playing" report subscription so onPause and onDestroy can stop it.
     */
    private final SubscriptionDisposer mPlayingStatisticSubscription = new SubscriptionDisposer();

    private String mId;
    private String mContentType;
    private int mBitrate = UNKNOWN_BITRATE;
    /**
     * Set once "play" is sent; cleared on pause and on a change of content id, so the next onPlay
     * sends "play" again.
     */
    private boolean mPlayReported;

    public PlayerStatisticsHelper(Context context, Supplier<StreamBridge> streamBridgeSupplier) {
        mContext = context.getApplicationContext();
        mStreamBridgeSupplier = streamBridgeSupplier;
    }

    /**
     * On the first call only the id and type are stored. Later, if the id differs from the stored
     * one, content_change is sent with the old id and the bridge position at this moment, plus the
     * new id and the given time. The content type is recomputed on every call, even when the id is
     * unchanged.
     */
    public void onContentChange(String id, boolean isLive, long currentAbsoluteTimeMs) {
        String previousId = mId;
        if (previousId != null && !ObjectsCompat.equals(previousId, id)) {
            mPlayReported = false;
            // Truncates toward zero, e.g. 125900 ms becomes 125 s.
            long timeS = TimeUnit.MILLISECONDS.toSeconds(currentAbsoluteTimeMs);
            reportContentChanged(previousId, playingPositionS(), id, timeS);
        }
        mId = id;
        mContentType = contentType(isLive, currentAbsoluteTimeMs);
    }

    /**
     * Sends "play" only once per play period, then starts a new periodic "playing" subscription on
     * every call.
     */
    public void onPlay() {
        if (!mPlayReported) {
            mPlayReported = true;
            reportPlay();
        }

        // Сначала отчёты по нарастающим интервалам, затем периодически.
        Disposable subscription = Observable.fromArray(PLAYING_STATISTIC_FIRST_TIME_INTERVALS_S)
                .flatMapSingle(intervalS -> Single.timer(intervalS, TimeUnit.SECONDS))
                .mergeWith(Observable.interval(PLAYING_STATISTIC_PERIOD_INTERVAL_S, TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ignored -> {
                    // Timers emit off the main thread; observeOn moves each report to the main
                    // thread. Merged with the 60 s interval, reports land at 0, 2, 4, 6, 8, 10,
                    // 15, 20, 30, 45, 60, 90, 120, 180 s and so on after onPlay.
                    reportPlaying();
                })
                .subscribe(RxObserver::ignore, RxObserver::onError);
        mPlayingStatisticSubscription.set(subscription);
    }

    /**
     * Periodic reports are stopped before "pause" is sent, so no "playing" report follows the
     * pause report.
     */
    public void onPause() {
        mPlayReported = false;
        mPlayingStatisticSubscription.dispose();

        reportPause();
    }

    public void onFreeze() {
        reportFreeze();
    }

    public void onBufferingStart() {
        reportBufferingStart();
    }

    public void onBufferingFinish() {
        reportBufferingFinish();
    }

    public void onDestroy() {
        mPlayingStatisticSubscription.dispose();
    }

    // Тип загрузки: 0 — чанк, 1 — плейлист.
    @Override
    public void onLoadStarted(Uri uri, int type) {
        // Data types other than media and manifest are ignored.
        switch (type) {
            case DATA_TYPE_MEDIA:
                reportGetChunkStart(uri.toString());
                break;
            case DATA_TYPE_MANIFEST:
                reportGetPlaylistStart(uri.toString());
                break;
            default:
        }
    }

    @Override
    public void onLoadCompleted(Uri uri, int type, long elapsedTimeMs, long byteCount) {
        // Besides the finish report, each completed load is also checked for slowness; other data
        // types are ignored.
        switch (type) {
            case DATA_TYPE_MEDIA:
                onChunkLoadCompleted(uri, elapsedTimeMs, byteCount);
                break;
            case DATA_TYPE_MANIFEST:
                onPlaylistLoadCompleted(uri, elapsedTimeMs, byteCount);
                break;
            default:
        }
    }

    @Override
    public void onLoadError(Throwable error, Uri uri, int type, long elapsedTimeMs) {
        // An HTTP status error is reported as http_net whatever the data type; any other error is
        // split by data type, and errors for other types are dropped.
        if (error instanceof HttpDataSource.InvalidResponseCodeException) {
            int statusCode = ((HttpDataSource.InvalidResponseCodeException) error).responseCode;
            String msg = ((HttpDataSource.InvalidResponseCodeException) error).responseMessage;
            reportHttpNetError(uri.toString(), statusCode, msg);
        } else if (type == DATA_TYPE_MANIFEST) {
            reportPlaylistError(uri.toString(), elapsedTimeMs, error.getMessage());
        } else if (type == DATA_TYPE_MEDIA) {
            reportChunkError(uri.toString(), elapsedTimeMs, error.getMessage());
        }

    }

    @Override
    public void onMediaTrackChanged(int trackType, int bitrate, boolean isFirst) {
        // Only TRACK_TYPE_DEFAULT tracks are followed. The first track, or one after an unknown
        // bitrate, is only recorded, so bitrate_change always has a real previous value.
        if (trackType == TRACK_TYPE_DEFAULT) {
            if (!isFirst && mBitrate != UNKNOWN_BITRATE) {
                reportBitrateChanged(mBitrate, bitrate, playingPositionS());
            }
            mBitrate = bitrate;
        }
    }

    /**
     * Non-live content is always "vod". Example: server time 10000 ms and content time 8500 ms
     * gives an offset of 1500 > 1000, so "dvr"; content time 9400 gives 600, so "live".
     */
    private String contentType(boolean isLive, long currentAbsoluteTimeMs) {
        String contentType;
        if (isLive) {
            long time = ServerTimeProvider.now();
            long timeOffset = Math.abs(time - currentAbsoluteTimeMs);
            if (timeOffset > MAX_LIVE_WINDOW_MS) {
                contentType = "dvr";
            } else {
                contentType = "live";
            }
        } else {
            contentType = "vod";
        }
        return contentType;
    }

    /**
     * Returns the bridge's absolute time truncated to seconds, or NO_POSITION (-1) when the
     * supplier yields null.
     */
    private long playingPositionS() {
        StreamBridge streamBridge = mStreamBridgeSupplier.get();
        return streamBridge == null ? NO_POSITION : TimeUnit.MILLISECONDS.toSeconds(streamBridge.getAbsoluteCurrentTimeMs());
    }

    private void onPlaylistLoadCompleted(Uri uri, long elapsedTimeMs, long byteCount) {
        reportGetPlaylistFinish(uri.toString(), byteCount, elapsedTimeMs);

        // Example: 620 ms exceeds 500 and triggers playlist_bad_load_time; exactly 500 ms does
        // not.
        if (elapsedTimeMs > MAX_PLAYLIST_DOWNLOAD_TIME_MS) {
            reportPlaylistBadLoadTime(byteCount, elapsedTimeMs);
        }
    }

    private void onChunkLoadCompleted(Uri uri, long elapsedTimeMs, long byteCount) {
        reportGetChunkFinish(uri.toString(), byteCount, elapsedTimeMs);

        long bitrate = mBitrate;
        // Skipped while the bitrate is unknown and for empty chunks.
        if (bitrate != UNKNOWN_BITRATE && byteCount > 0) {
            // Отношение полученных бит к числу бит, которое проигрывается при текущем битрейте за время загрузки.
            double diffTimeS = ((double) elapsedTimeMs) / 1000;
            double expectedBitCount = (long) (bitrate * diffTimeS);
            // Example: bitrate 2000000 bit/s and 4000 ms gives 8000000 expected bits; 1000000
            // bytes is 8000000 bits, a ratio of 1.0 < 1.5, so it is reported; 1500000 bytes gives
            // exactly 1.5, so it is not. At 0 ms the expected count is 0 and the ratio is
            // infinite, so nothing is reported.
            double diff = 8L * byteCount * 1d / expectedBitCount;
            if (diff < MIN_DOWNOAD_RATIO) {
                reportChunkBadLoadTime(byteCount, elapsedTimeMs, diff);
            }
        }
    }

    /**
     * Positions are sent as strings here, while the other events put numeric values.
     */
    private void reportContentChanged(String previousId, long previousPositionS,
                                      String newId, long newPositionS) {
        Map<String, Object> params = new HashMap<>();
        params.put("oid", previousId);
        params.put("opos", String.valueOf(previousPositionS));
        params.put("nid", newId);
        params.put("npos", String.valueOf(newPositionS));

        StatisticHelper.reportPlaying(mContext, "content_change", params);
    }

    private void reportPlay() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingPositionS());
        params.put("type", mContentType);

        StatisticHelper.reportPlaying(mContext, "play", params);
    }

    /**
     * Sends nothing when no bridge is available; "br" may be -1 while the bitrate is unknown.
     */
    private void reportPlaying() {
        StreamBridge streamBridge = mStreamBridgeSupplier.get();
        if (streamBridge == null) {
            return;
        }

        long playingTimeS = TimeUnit.MILLISECONDS.toSeconds(streamBridge.getAbsoluteCurrentTimeMs());
        // Duration is truncated to whole seconds in the same way as the position.
        long durationS = TimeUnit.MILLISECONDS.toSeconds(streamBridge.getDuration());

        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingTimeS);
        params.put("type", mContentType);
        params.put("duration", durationS);
        params.put("br", mBitrate);

        StatisticHelper.reportPlaying(mContext, "playing", params);
    }

    private void reportPause() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingPositionS());
        params.put("type", mContentType);

        StatisticHelper.reportPlaying(mContext, "pause", params);
    }

    private void reportFreeze() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingPositionS());
        params.put("br", mBitrate);

        // Freezes go through the error channel under "frz" rather than the playing channel.
        StatisticHelper.reportError(mContext, "frz", params);
    }

    private void reportBitrateChanged(int previousBitrate, int newBitrate, long position) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", position);
        params.put("obr", previousBitrate);
        params.put("nbr", newBitrate);

        StatisticHelper.reportPlaying(mContext, "bitrate_change", params);
    }

    private void reportGetPlaylistStart(String url) {
        Map<String, Object> params = Collections.singletonMap("url", url);
        StatisticHelper.reportPlaying(mContext, "get_playlist_start", params);
    }

    private void reportGetChunkStart(String url) {
        Map<String, Object> params = Collections.singletonMap("url", url);
        StatisticHelper.reportPlaying(mContext, "get_chunk_start", params);
    }

    private void reportGetPlaylistFinish(String url, long size, long timeMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("time", timeMs);
        params.put("size", size);

        StatisticHelper.reportPlaying(mContext, "get_playlist_finish", params);
    }

    private void reportGetChunkFinish(String url, long size, long timeMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("time", timeMs);
        params.put("size", size);

        StatisticHelper.reportPlaying(mContext, "get_chunk_finish", params);
    }

    private void reportChunkBadLoadTime(long size, double diffTimeMs, double diff) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingPositionS());
        params.put("br", mBitrate);
        params.put("t", diffTimeMs);
        params.put("s", size);
        params.put("k", diff);

        StatisticHelper.reportError(mContext, "chunk_bad_load_time", params);
    }

    private void reportPlaylistBadLoadTime(long size, double diffTimeMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingPositionS());
        params.put("t", diffTimeMs);
        params.put("s", size);

        StatisticHelper.reportError(mContext, "playlist_bad_load_time", params);
    }

    private void reportBufferingStart() {
        // Sent with a null parameter map; buffering events carry no id or position.
        StatisticHelper.reportPlaying(mContext, "buffering_start", null);
    }

    private void reportBufferingFinish() {
        StatisticHelper.reportPlaying(mContext, "buffering_finish", null);
    }

    /**
     * The status code is always included; the response message only when it is non-null.
     */
    private void reportHttpNetError(String url, int statusCode, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        params.put("pos", playingPositionS());
        params.put("url", url);
        params.put("status", statusCode);
        if (msg != null) {
            params.put("msg", msg);
        }

        StatisticHelper.reportError(mContext, "http_net", params);
    }

    /**
     * Unlike http_net, chunk and playlist errors carry no content id or position, only the URL,
     * elapsed time and optional message.
     */
    private void reportChunkError(String url, long time, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("time", time);
        params.put("url", url);
        if (msg != null) {
            params.put("msg", msg);
        }

        StatisticHelper.reportError(mContext, "get_chunk_err", params);
    }

    private void reportPlaylistError(String url, long time, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("time", time);
        params.put("url", url);
        if (msg != null) {
            params.put("msg", msg);
        }

        StatisticHelper.reportError(mContext, "get_playlist_err", params);
    }

}
