/*
 * Base activity that records whether it is between onStart and onStop, hands itself to
 * RemoteConnectionManager on each start, and lets ScreenSetupExtension handle key events before
 * the default dispatch.
 */
package ru.vellanix.proximabox;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import ru.vellanix.proximabox.activityextentions.ScreenSetupExtension;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;

public abstract class SpiceActivity extends AppCompatActivity {

    private boolean mIsStarted = false;

    @Override
    protected void onStart() {
        super.onStart();
        mIsStarted = true;
        RemoteConnectionManager.setContext(this);
    }

    @Override
    protected void onStop() {
        mIsStarted = false;
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The default dispatch runs only when the extension returns false for the event.
        return ScreenSetupExtension.dispatchKeyEvent(this, event)
                || super.dispatchKeyEvent(event);
    }

    public final boolean isStarted() {
        return mIsStarted;
    }
}
