/*
 * Polls the current StreamBridge every 500 ms on a Handler to detect frozen and stable playback.
 * While the bridge reports playing, an unchanged position adds freeze time and a changed position
 * adds stable time, measured as the real elapsed time between checks. Freeze time above the
 * maximum buffering time sends one restart request, and no further request goes out until
 * onPlayerRestarted is called. Stable time above its threshold reports stable play and restarts
 * that count. start begins polling, stop cancels it, and the bridge is fetched through the holder
 * on every check, so it may change between checks.
 */
package ru.vellanix.proximabox.screens.player;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import ru.vellanix.proximabox.screens.player.providers.StreamBridge;

final class PlayerWatchdog {

    private static final int CHECK_DELAY_MS = 500;
    /**
     * Sentinels for "no previous check" and "no previous position", so the first check after start
     * or a restart adds zero elapsed time.
     */
    private static final long NO_TIME = Long.MIN_VALUE;
    private static final int NO_POSITION = Integer.MIN_VALUE;
    private static final int PLAYBACK_CHECK = 1;

    interface Listener {
        void onPlayerRestartNeeded(long freezeTimeMs);

        void onStablePlay();
    }

    interface StreamBridgeHolder {
        StreamBridge getStreamBridge();
    }

    private final StreamBridgeHolder mStreamBridgeHolder;
    private final Listener mListener;

    private final int mStablePlayTimeMs;
    private final int mMaxBufferingTimeMs;

    private int mLastPosition = NO_POSITION;
    private long mFreezeTime = 0;
    private long mStablePlayTime = 0;

    private long mLastCheckTime = NO_TIME;

    private final EventHandler mHandler = new EventHandler(this);
    /**
     * Latch that keeps one freeze from sending repeated restart requests; only onPlayerRestarted
     * clears it, and start leaves it unchanged.
     */
    private boolean mPlayerRestartNeeded;

    public PlayerWatchdog(final StreamBridgeHolder streamBridgeHolder, final int maxBufferingTimeMs, final int stablePlayTimeMs, final Listener listener) {
        mStreamBridgeHolder = streamBridgeHolder;
        mMaxBufferingTimeMs = maxBufferingTimeMs;
        mStablePlayTimeMs = stablePlayTimeMs;
        mListener = listener;
    }

    public void start() {
        mLastPosition = NO_POSITION;
        mLastCheckTime = NO_TIME;
        mFreezeTime = 0;
        mStablePlayTime = 0;
        scheduleNextPlaybackCheck();
    }

    public void stop() {
        cancelPlaybackCheck();
    }

    public void onPlayerRestarted() {
        mPlayerRestartNeeded = false;
        mLastPosition = NO_POSITION;
        mLastCheckTime = NO_TIME;
        mFreezeTime = 0;
        mStablePlayTime = 0;
    }

    private void scheduleNextPlaybackCheck() {
        mHandler.sendEmptyMessageDelayed(PLAYBACK_CHECK, CHECK_DELAY_MS);
    }

    private void cancelPlaybackCheck() {
        mHandler.removeMessages(PLAYBACK_CHECK);
    }

    private void onPlayerRestartNeeded(final long freezeTimeMs) {
        mListener.onPlayerRestartNeeded(freezeTimeMs);

    }

    private void notifyStablePlay() {
        mListener.onStablePlay();
    }

    private void checkPlayback() {
        // Uses the actual time since the previous check rather than the nominal 500 ms, so handler
        // delays count as they happened; checks at 1000 and 1700 ms add 700 ms.
        final long workTimeMs = (mLastCheckTime == NO_TIME) ? 0 : (SystemClock.elapsedRealtime() - mLastCheckTime);
        mLastCheckTime = SystemClock.elapsedRealtime();

        final StreamBridge bridge = getStreamBridge();

        if (bridge != null) {
            final int position = bridge.getCurrentPosition();

            if (bridge.isPlaying()) {
                // With a 3000 ms limit and checks 500 ms apart, the seventh repeat of one position
                // brings freeze time to 3500, which exceeds 3000, and the listener receives 3500.
                if (mLastPosition == position) {
                    mFreezeTime += workTimeMs;

                    if (!mPlayerRestartNeeded && (mFreezeTime > mMaxBufferingTimeMs)) {
                        mPlayerRestartNeeded = true;
                        onPlayerRestartNeeded(mFreezeTime);
                    }

                    mStablePlayTime = 0;
                } else {
                    mFreezeTime = 0;

                    mStablePlayTime += workTimeMs;
                    if (mStablePlayTime > mStablePlayTimeMs) {
                        notifyStablePlay();
                        mStablePlayTime = 0;
                    }
                }
            } else {
                // A stream that is not playing resets both counters, so a pause is never counted
                // as a freeze.
                mStablePlayTime = 0;
                mFreezeTime = 0;
            }

            // Updated even when not playing, so the next comparison uses the latest position.
            mLastPosition = position;
        }
    }

    private StreamBridge getStreamBridge() {
        return mStreamBridgeHolder.getStreamBridge();
    }

    /**
     * Reschedules after each check, so polling continues until stop removes the pending message.
     */
    private void invokePlaybackCheck() {
        checkPlayback();
        scheduleNextPlaybackCheck();
    }

    private static final class EventHandler extends Handler {

        /**
         * The weak reference lets the watchdog be collected while a check is still queued; the
         * handler then drops the message.
         */
        private WeakReference<PlayerWatchdog> mOwner;

        public EventHandler(final PlayerWatchdog owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PlayerWatchdog owner = mOwner.get();

            if (owner == null)
                return;

            switch (msg.what) {
                case PLAYBACK_CHECK: {
                    owner.invokePlaybackCheck();
                    break;
                }
                default:
                    // This handler only ever sends PLAYBACK_CHECK, so any other code is treated as
                    // an error.
                    throw new IllegalArgumentException();
            }
        }
    }
}
