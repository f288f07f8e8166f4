/*
 * Derives server-aligned time from a single server response. setTime stores the delta and the time
 * zone offset, now() adds the delta to elapsed realtime, and format renders times in GMT+3 shifted
 * by the server offset. Until setTime succeeds, or after reset, now() falls back to the device
 * clock and format keeps whatever zone it last had. Repeated setTime calls do not refetch unless
 * reset is called first.
 */
package ru.vellanix.proximabox.providers;

import android.os.SystemClock;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.SystemHelper;
import ru.vellanix.proximabox.model.TimeResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.utility.Utility;

public enum ServerTimeProvider {
    INSTANCE;

    private static final String TAG = ServerTimeProvider.class.getSimpleName();
    private static final TimeZone TIME_ZONE_GMT_3 = TimeZone.getTimeZone("GMT+3");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();

    /**
     * A private lock object, so setTime does not synchronize on the enum instance.
     */
    private final byte[] MONITOR = new byte[0];
    private volatile TimeHolder mTimeHolder;

    private ServerTimeProvider() {
    }

    public void reset() {
        mTimeHolder = null;
    }

    public void setTime(IServerApi2 api) {
        synchronized (MONITOR) {
            // Fetches only when no holder exists; a failed fetch leaves it null, so the next call
            // tries again.
            if (mTimeHolder == null) {
                try {
                    final Map<String, String> query = RequestDataManager.getUnmodifiableCommonQueryMap();
                    final TimeResponse response = api.time(query).execute().body();
                    mTimeHolder = TimeHolder.from(response);
                    // When SystemHelper reports the clock as reset, the device clock is set from
                    // the server time that was just stored.
                    if (SystemHelper.isSystemClockReseted()) {
                        SystemClock.setCurrentTimeMillis(ServerTimeProvider.now());
                    }
                } catch (Throwable e) {
                    // errors are ignored, the time stays unset
                }
            }
        }
    }

    public static String format(String format, long timeMs) {
        final TimeHolder timeHolder = INSTANCE.mTimeHolder;
        if(timeHolder != null) {
            // The GMT+3 raw offset is 10,800,000 ms. With a server offset of 3,600,000 ms the zone
            // becomes 14,400,000 ms ahead of UTC while keeping the GMT+3 id.
            final int delta = (int) (TIME_ZONE_GMT_3.getRawOffset() + timeHolder.timeZoneOffsetMs);
            final TimeZone currentTimeZone = DATE_FORMAT.getTimeZone();
            final boolean zoneNeedsUpdate = currentTimeZone == null || !Utility.equalsObjects(currentTimeZone.getID(), TIME_ZONE_GMT_3.getID()) || currentTimeZone.getRawOffset() != delta;
            if (zoneNeedsUpdate) {
                // The zone is cloned because setRawOffset would otherwise alter the shared
                // constant.
                final TimeZone adjustedTimeZone = (TimeZone) TIME_ZONE_GMT_3.clone();
                adjustedTimeZone.setRawOffset(delta);
                DATE_FORMAT.setTimeZone(adjustedTimeZone);
            }
        }
        // The pattern is reapplied on each call because DATE_FORMAT is shared by every caller.
        DATE_FORMAT.applyPattern(format);
        return DATE_FORMAT.format(timeMs);
    }

    public static long now() {
        final TimeHolder timeHolder = INSTANCE.mTimeHolder;
        // Elapsed realtime is unaffected by changes to the wall clock, so the result keeps
        // following the server even if the device clock is altered.
        return timeHolder == null ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + timeHolder.deltaTimeMs;
    }

    public static ServerTimeProvider getInstance() {
        return INSTANCE;
    }

    /**
     * An immutable pair of values read from the time response.
     */
    private static final class TimeHolder implements Serializable {
        public final long deltaTimeMs;
        public final long timeZoneOffsetMs;

        public TimeHolder(long deltaTimeMS, long timeZoneOffsetMs) {
            this.deltaTimeMs = deltaTimeMS;
            this.timeZoneOffsetMs = timeZoneOffsetMs;
        }

        public static TimeHolder from(TimeResponse response) {
            return new TimeHolder(response.getServerTimeDeltaMs(), response.getTimeOffsetMs());
        }
    }
}
