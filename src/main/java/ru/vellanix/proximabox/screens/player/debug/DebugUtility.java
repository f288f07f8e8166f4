/*
 * String helpers for the debug log lines: a timestamp, a message taken from a throwable, a
 * shortened URL and a size label.
 */
package ru.vellanix.proximabox.screens.player.debug;

import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class DebugUtility {

    /**
     * FastDateFormat is thread-safe, so one static instance can be shared; the pattern letter X
     * appends the ISO 8601 zone offset.
     */
    private static final FastDateFormat NOW_DATE_FORMAT = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss X");

    public static String now() {
        return NOW_DATE_FORMAT.format(new Date());
    }

    /**
     * The localized message is preferred, getMessage() is the fallback, and "(no message)" is used
     * when the throwable is null or both messages are null.
     */
    public static String extractMessage(Throwable t) {
        String msg = "(no message)";
        if (t != null) {
            if (t.getLocalizedMessage() != null) {
                msg = t.getLocalizedMessage();
            } else if (t.getMessage() != null) {
                msg = t.getMessage();
            }
        }

        return msg;
    }

    public static String trimUrl(String urlStr) {
        String result = "(null)";
        if (urlStr != null && !urlStr.isEmpty()) {
            result = urlStr;
            int end = result.lastIndexOf('/');
            if (end > 0) {
                result = result.substring(0, end);
                end = result.lastIndexOf('/');
                if (end > 0) {
                    result = result.substring(0, end);
                }
            }
        }
        return result;
    }

    /**
     * Below 1024 the size is shown in bytes and below 1 MiB in rounded Kb, so 1536 gives "2 Kb";
     * larger values are shown in rounded Mb. Every label starts with "size:" followed by two
     * spaces.
     */
    public static String formatSize(long value) {
        if (value < 1024) {
            return "size:  " + String.format("%d B", value);
        }
        if (value < 1024 * 1024) {
            return "size:  " + String.format("%d Kb", Math.round(value / 1024f));
        }
        return "size:  " + String.format("%d Mb", Math.round(value / 1024f / 1024f));
    }

}
