/*
 * Turns a remote volume step into a volume key press, sent through an input connection on the
 * current activity's window: volume up for a positive direction, down for a negative one. A zero
 * direction or a context that is not an activity does nothing.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

public class VolumeActor extends Actor {

    private final int direction;

    public VolumeActor(int direction) {
        super(null);
        this.direction = direction;
    }

    @Override
    public void execute(Context context) {
        if (direction == 0) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            BaseInputConnection mockConnection = new BaseInputConnection(activity.getWindow().getDecorView(), true);
            int keyCode = direction > 0 ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
            // Only the key-down event is sent.
            mockConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }
}
