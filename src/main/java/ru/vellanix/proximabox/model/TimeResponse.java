package ru.vellanix.proximabox.model;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

/**
 * Класс описывающий ответ с сервера текущего времени.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
public final class TimeResponse implements Serializable {

    @SerializedName("time")
    long mServerTime;

    @SerializedName("time_offset")
    long mTimeOffset;

    /**
     * Возвращает разницу между серверным временем и временем, прошедшим с загрузки системы.
     */
    public long getServerTimeDeltaMs() {
        // Server seconds become ms, minus the ms since boot, e.g. 1000 s and 200000 ms give
        // 800000. Adding elapsedRealtime later yields the estimated server time.
        return TimeUnit.SECONDS.toMillis(mServerTime) - SystemClock.elapsedRealtime();
    }

    /**
     * Возвращает смещение в милисекундах
     */
    public int getTimeOffsetMs() {
        // The int cast is exact only for offsets up to 2147483 seconds. For example, 10800 s gives
        // 10800000 ms.
        return (int)TimeUnit.SECONDS.toMillis(mTimeOffset);
    }

}
