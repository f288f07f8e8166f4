/*
 * Formats episode counts and durations as Russian text, choosing one of three string resources by
 * the count's grammatical form and filling in the number. formatDuration gives hours and minutes
 * together, while formatDurationWidthRounding keeps only the largest whole unit.
 */
package ru.vellanix.proximabox.utility;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.R;

/**
 * Форматирование значений для русской локали.
 */

public final class RuValueFormatter {

    public static String formatEpisodes(int episodes, Context context) {
        // The chosen resource is formatted with the count as its argument, so each resource must
        // take one integer.
        return context.getString(getStringEpisodes(episodes), episodes);
    }

    private static int getStringEpisodes(int episodes) {
        return getString(episodes, R.string.item_new_episodes_1, R.string.item_new_episodes_2,
                R.string.item_new_episodes_5);
    }

    public static String formatDuration(int seconds, Context context) {
        // Zero gives an empty string; so does any value under 60, because both hours and minutes
        // come out as 0 below.
        if (seconds == 0) {
            return "";
        }
        // Example: 3725 seconds gives 1 hour and 62 - 60 = 2 minutes, joined by a space; leftover
        // seconds are dropped.
        int hours = (int) TimeUnit.SECONDS.toHours(seconds);
        int minutes = (int) (
                TimeUnit.SECONDS.toMinutes(seconds)
                        - TimeUnit.HOURS.toMinutes(hours)
        );

        String duration = "";
        if (hours > 0) {
            duration += context.getString(getStringHours(hours), hours);
        }
        if (minutes > 0) {
            if (!TextUtils.isEmpty(duration)) {
                duration += " ";
            }
            duration += context.getString(getStringMinutes(minutes), minutes);
        }

        return duration;
    }

    public static String formatDurationWidthRounding(long seconds, Context context) {
        if (seconds == 0) {
            return "";
        }
        int days = (int) TimeUnit.SECONDS.toDays(seconds);
        // Only the largest nonzero unit is shown, and the rest is truncated rather than rounded:
        // 90000 seconds gives 1 day, and 7199 seconds gives 1 hour.
        if (days > 0) {
            return context.getString(getStringDays(days), days);
        }
        int hours = (int) TimeUnit.SECONDS.toHours(seconds);
        if (hours > 0) {
            return context.getString(getStringHours(hours), hours);
        }
        int minutes = (int) TimeUnit.SECONDS.toMinutes(seconds);
        // Under a minute, this formats 0 minutes using the third form.
        return context.getString(getStringMinutes(minutes), minutes);
    }

    public static int getStringDays(int days) {
        return getString(days, R.string.duration_1_d, R.string.duration_2_d, R.string.duration_5_d);
    }

    public static int getStringHours(int hours) {
        return getString(hours, R.string.duration_1_h, R.string.duration_2_h, R.string.duration_5_h);
    }

    public static int getStringMinutes(int minutes) {
        return getString(minutes, R.string.duration_1_m, R.string.duration_2_m, R.string.duration_5_m);
    }

    private static int getString(int value, int string1, int string2, int string5) {
        // Values ending in 10 to 20 after mod 100 take the third form; otherwise a last digit of 1
        // takes the first form, 2 to 4 the second, and the rest the third. Examples: 21 gives
        // string1, 112 gives string5, 34 gives string2.
        int localPivot = value % 100;
        if ((localPivot >= 10) && (localPivot <= 20)) {
            return string5;
        }

        localPivot %= 10;
        if (localPivot == 1) {
            return string1;
        }
        if (localPivot > 1 && localPivot < 5) {
            return string2;
        }
        return string5;
    }
}
