/*
 * Static logging helpers, one per tag, each gated first by its own constant flag and then by
 * isEnabled. isEnabled returns false, so every call returns before reaching android.util.Log or
 * printing a stack trace.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import android.util.Log;

public class Logger {

    private static final String PROXY_SERVER_LOG_TAG = "ProxyServer";
    private static final String PEER_LOG_TAG = "Peer";
    private static final String PEER_STATISTIC_LOG_TAG = "PeerStatistic";
    private static final String PEER_CHANNEL_LOG_TAG = "PeerChannel";
    private static final String PEER_DATA_LOG_TAG = "PeerData";
    private static final String UTILITY_LOG_TAG = "Utility";
    private static final String STORAGE_LOG_TAG = "Storage";
    private static final String PEER_FALLBACK_LOG_TAG = "PeerFallback";

    /**
     * Each per-tag flag is true only when both its own literal and this switch are true.
     */
    private static final boolean ALL_LOG_ENABLED = true;

    private static final boolean LOG_PROXY_SERVER = true && ALL_LOG_ENABLED;
    private static final boolean LOG_PEER = true && ALL_LOG_ENABLED;
    private static final boolean LOG_PEER_FALLBACK = true && ALL_LOG_ENABLED;
    /**
     * Statistic, channel, data, utility and storage logging are switched off here; the proxy
     * server, peer and fallback tags are switched on.
     */
    private static final boolean LOG_PEER_STATISTIC = false && ALL_LOG_ENABLED;
    private static final boolean LOG_PEER_CHANNEL = false && ALL_LOG_ENABLED;
    private static final boolean LOG_PEER_DATA = false && ALL_LOG_ENABLED;
    private static final boolean LOG_UTILITY = false && ALL_LOG_ENABLED;
    private static final boolean LOG_STORAGE = false && ALL_LOG_ENABLED;
    private static final boolean LOG_EXCEPTION_STACK_TRACE  = true && ALL_LOG_ENABLED;

    private static boolean isEnabled() {
        return false;
    }

    /**
     * A null message is written as "(null)"; error picks Log.e over Log.d, though every caller in
     * this class passes false.
     */
    private static void logInternal(String tag, String msg, boolean error) {
        if (!isEnabled()) {
            return;
        }
        if (error) {
            Log.e(tag, msg != null ? msg : "(null)");
        } else {
            Log.d(tag, msg != null ? msg : "(null)");
        }
    }

    /**
     * Each public method pairs one tag with one flag; c writes under "PeerChannel" only when
     * LOG_PEER_CHANNEL is set.
     */
    public static void c(String msg) {
        if (!LOG_PEER_CHANNEL) {
            return;
        }
        logInternal(PEER_CHANNEL_LOG_TAG, msg, false);
    }

    public static void d(String msg) {
        if (!LOG_PEER_DATA) {
            return;
        }
        logInternal(PEER_DATA_LOG_TAG, msg, false);
    }

    public static void f(String msg) {
        if (!LOG_PEER_FALLBACK) {
            return;
        }
        logInternal(PEER_FALLBACK_LOG_TAG, msg, false);
    }

    public static void s(String msg) {
        if (!LOG_PROXY_SERVER) {
            return;
        }
        logInternal(PROXY_SERVER_LOG_TAG, msg, false);
    }

    public static void p(String msg) {
        if (!LOG_PEER) {
            return;
        }
        logInternal(PEER_LOG_TAG, msg, false);
    }


    /**
     * Ignores the per-tag flags, skips null, and prints the stack trace to standard error instead
     * of through Log.
     */
    public static void log(Throwable e) {
        if (e == null) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        e.printStackTrace();
    }

    public static void u(String msg) {
        if (!LOG_UTILITY) {
            return;
        }
        logInternal(UTILITY_LOG_TAG, msg, false);
    }


    /**
     * Uses the "Storage" tag and LOG_STORAGE flag.
     */
    public static void w(String msg) {
        if (!LOG_STORAGE) {
            return;
        }
        logInternal(STORAGE_LOG_TAG, msg, false);
    }


    /**
     * Uses the "PeerStatistic" tag and LOG_PEER_STATISTIC flag.
     */
    public static void x(String msg) {
        if (!LOG_PEER_STATISTIC) {
            return;
        }
        logInternal(PEER_STATISTIC_LOG_TAG, msg, false);
    }

}
