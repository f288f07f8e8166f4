/*
 * Schedules one delayed message on a Handler that, three hours after start() or after the last
 * firing, shows TerminateDialogFragment over the activity and then schedules itself again. The
 * activity is held through a WeakReference, so a pending message does not keep it alive. stop()
 * clears the started flag and drops the pending message. The Handler binds to the Looper of the
 * thread that constructs this object, so construction must happen on a thread with a Looper,
 * normally the main thread.
 */
package ru.vellanix.proximabox.screens.player;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

final class TerminateHelper {

    private static final int MESSAGE_TERMINATE = 3;

    private static final long INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(3);

    private final Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            FragmentActivity activity = mActivityReference.get();
            if (activity == null) {
                return false;
            }

            // The mStarted check makes a message that is still delivered after stop() do nothing.
            if (message.what == MESSAGE_TERMINATE && mStarted) {
                TerminateDialogFragment.show(activity);
                // Rescheduling here repeats the dialog every three hours for as long as the helper
                // stays started.
                forceRestart();
                return true;
            }

            return false;
        }
    };

    private final WeakReference<FragmentActivity> mActivityReference;
    private final Handler mHandler = new Handler(mHandlerCallback);

    private boolean mStarted;

    TerminateHelper(FragmentActivity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    void start() {
        mStarted = true;
        forceRestart();
    }

    void stop() {
        mStarted = false;
        mHandler.removeMessages(MESSAGE_TERMINATE);
    }

    private void forceRestart() {
        if (!mStarted) {
            return;
        }
        // Removing before sending keeps at most one pending message, so repeated start() calls
        // restart the countdown instead of stacking dialogs.
        mHandler.removeMessages(MESSAGE_TERMINATE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_TERMINATE, INTERVAL_MILLIS);
    }

}
