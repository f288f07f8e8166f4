package ru.vellanix.proximabox;

import static android.view.KeyEvent.*;

import org.junit.Test;

public class SignInJobTest extends AppTest {
    @Override
    protected boolean signedIn() {
        return false;
    }

    private void dump(String tag) {
        System.out.println("=== " + tag + ": " + host.describe());
        for (String t : host.texts()) System.out.println("  | " + t);
    }

    @Test
    public void explore() {
        home().keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        dump("auth");
        for (int k : new int[]{KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER}) {
            host.key(k); System.out.println("=== key " + k + ": " + host.describe());
        }
        dump("end");
    }
}
