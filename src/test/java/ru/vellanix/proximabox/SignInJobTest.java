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
        host.launch(); dump("launch");
        for (int k : new int[]{KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT}) {
            host.key(k); dump("key " + k);
        }
    }
}
