/*
 * Lowers the calling worker thread to background priority, leaving the main thread untouched.
 */
package ru.vellanix.proximabox.utility;

import android.os.Looper;
import android.os.Process;

public class ThreadHelper {
    public static void setBackgroundPriority() {
        // The main thread's priority is never lowered, since that would slow UI work.
        if (isUiThread()) {
            return;
        }
        if (Process.getThreadPriority(Process.myTid()) == Process.THREAD_PRIORITY_BACKGROUND) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
