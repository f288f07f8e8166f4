/*
 * Modal countdown dialog that asks whether to keep watching and finishes the hosting activity when
 * the finish button is pressed or time runs out. A java.util.Timer fires every second on its own
 * thread and posts a tick message to a Handler, so the countdown and the button label update on
 * the Handler's thread. The countdown starts at 120 seconds and survives configuration changes
 * because the instance is retained. The timer exists only between onStart and onStop, so no time
 * passes while the dialog is stopped. The static show method adds at most one dialog under a fixed
 * tag.
 */
package ru.vellanix.proximabox.screens.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.R;

public final class TerminateDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = "TerminateDialogFragment";

    private static final long INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static final int MESSAGE_TICK = 1;

    private final Handler.Callback mHandlerCallback = message -> {
        switch (message.what) {
            case MESSAGE_TICK:
                onTick();
                return true;
        }

        return false;
    };

    /**
     * Bound to the looper of the thread constructing the fragment; ticks posted from the Timer
     * thread are handled there.
     */
    private final Handler mHandler = new Handler(mHandlerCallback);

    /**
     * Kept across rotation by setRetainInstance, while each new instance starts again from 120
     * seconds.
     */
    private long mRemainingTimeMillis = TimeUnit.SECONDS.toMillis(120);

    private Timer mTimer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Back and outside touches cannot cancel the dialog, so the user must choose a button or
        // wait for the countdown.
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), getTheme())
                .setTitle(R.string.player_terminate_title)
                .setMessage(R.string.player_terminate_explanation)
                .setPositiveButton(R.string.player_terminate_continue, mOnClickListener)
                .setNegativeButton(getFinishButtonText(), mOnClickListener)
                .setCancelable(false)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancels any earlier timer so that a repeated onStart never runs two timers at once.
        cancelTimer();

        mTimer = new Timer();
        // The first tick comes after one second and then one every second; ticks missed while
        // stopped are not replayed.
        mTimer.scheduleAtFixedRate(createHandlerTimerTask(mHandler, MESSAGE_TICK), INTERVAL_MILLIS, INTERVAL_MILLIS);
    }

    @Override
    public void onStop() {
        cancelTimer();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void cancelTimer() {
        // Also drops ticks that are already queued on the handler but not yet handled.
        mHandler.removeMessages(MESSAGE_TICK);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void onTick() {
        // Starting from 120000 ms, the first tick leaves 119000 and the label shows 119; the tick
        // that reaches 0 terminates instead of showing 0.
        mRemainingTimeMillis -= INTERVAL_MILLIS;
        if (mRemainingTimeMillis > 0) {
            bindButton();
        } else {
            onTerminate();
        }
    }

    private void bindButton() {
        if (getDialog() instanceof AlertDialog) {
            final AlertDialog dialog = (AlertDialog) getDialog();
            final Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setText(getFinishButtonText());
            }
        }
    }

    private String getFinishButtonText() {
        // toSeconds rounds down, and the remaining seconds become the format argument of the
        // finish label.
        return getString(R.string.player_terminate_finish, TimeUnit.MILLISECONDS.toSeconds(mRemainingTimeMillis));
    }

    private void onTerminate() {
        cancelTimer();
        // The state-loss variant lets a timer tick dismiss the dialog even after the activity has
        // saved its state.
        dismissAllowingStateLoss();
        getActivity().finish();
    }

    private static TimerTask createHandlerTimerTask(final Handler handler, final int message) {
        return new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(message);
            }
        };
    }


    /**
     * The negative finish button terminates at once, while the positive button only dismisses the
     * dialog and leaves the activity running.
     */
    private final DialogInterface.OnClickListener mOnClickListener = (dialog, which) -> {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            onTerminate();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            dismissAllowingStateLoss();
        }
    };

    public static void show(final FragmentActivity activity) {
        // Returns early if a TerminateDialogFragment under the tag is already added. A leftover
        // fragment with that tag that is not added, or is of another type, is removed in the same
        // transaction that adds the new one.
        if (!activity.getSupportFragmentManager().isDestroyed()) {
            final FragmentManager fm = activity.getSupportFragmentManager();
            final Fragment fragment = fm.findFragmentByTag(TAG);

            if ((fragment instanceof TerminateDialogFragment) && fragment.isAdded())
                return;

            final TerminateDialogFragment tdf = new TerminateDialogFragment();
            final FragmentTransaction ft = fm.beginTransaction();

            if (fragment != null) {
                ft.remove(fragment);
            }

            ft.add(tdf, TAG);
            // commitAllowingStateLoss lets show be called after the activity has saved its state
            // without throwing.
            ft.commitAllowingStateLoss();
        }
    }
}
