package stubs;

import android.view.KeyEvent;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start's run of the app under Robolectric (its host here), not a test: the stand-ins on
 * 127.0.0.1, the app pointed at them, SplashActivity launched from the manifest, then one command
 * a line from standard input (a remote key, "wait N", "remote pair NAME", "remote EVENT [json]",
 * "quit"). After each command it prints the foreground activity, the focused view and the screen's
 * texts, and writes the screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Session.TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
    /** A 1920x1080 TV screen. */
    public static final String TV_SCREEN = "w960dp-h540dp-land-television-xhdpi";

    private static final Map<String, Integer> KEYS = new TreeMap<>();

    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("info", KeyEvent.KEYCODE_INFO);
        KEYS.put("guide", KeyEvent.KEYCODE_GUIDE);
        KEYS.put("red", KeyEvent.KEYCODE_PROG_RED);
        KEYS.put("green", KeyEvent.KEYCODE_PROG_GREEN);
        KEYS.put("yellow", KeyEvent.KEYCODE_PROG_YELLOW);
        KEYS.put("blue", KeyEvent.KEYCODE_PROG_BLUE);
        KEYS.put("play", KeyEvent.KEYCODE_MEDIA_PLAY);
        KEYS.put("pause", KeyEvent.KEYCODE_MEDIA_PAUSE);
        KEYS.put("ff", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        KEYS.put("rew", KeyEvent.KEYCODE_MEDIA_REWIND);
        KEYS.put("chup", KeyEvent.KEYCODE_CHANNEL_UP);
        KEYS.put("chdown", KeyEvent.KEYCODE_CHANNEL_DOWN);
        KEYS.put("volup", KeyEvent.KEYCODE_VOLUME_UP);
        KEYS.put("voldown", KeyEvent.KEYCODE_VOLUME_DOWN);
        for (int digit = 0; digit <= 9; digit++) {
            KEYS.put(String.valueOf(digit), KeyEvent.KEYCODE_0 + digit);
        }
    }

    /** A key by its remote name, or by a KeyEvent KEYCODE_ name; 0 for neither. */
    public static int keyCode(final String name) {
        final Integer code = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (code != null) {
            return code;
        }
        return KeyEvent.keyCodeFromString(name.toUpperCase(Locale.ROOT));
    }

    @Test
    public void run() throws Exception {
        final ApiServer api = ApiServer.start(0, !Boolean.getBoolean("start.signedOut"));
        final RemoteServer remote = RemoteServer.start();
        api.setRemoteUrl(remote.url());
        System.setProperty("api.server.url", api.url());
        final File screens = new File(System.getProperty("start.screens", "target/screens"));
        screens.mkdirs();
        final Host host = new Host().watch(api).launch();
        int shot = 0;
        report(host, new File(screens, String.format(Locale.ROOT, "screen-%03d.png", shot++)));
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            final String command = line.trim();
            if (command.isEmpty() || command.startsWith("#")) {
                continue;
            }
            System.out.println("> " + command);
            if (command.equals("quit")) {
                break;
            } else if (command.startsWith("wait ")) {
                host.waitMs((long) (Double.parseDouble(command.substring(5).trim()) * 1000)).settle();
            } else if (keyCode(command) > 0) {
                host.key(keyCode(command));
            } else if (command.startsWith("remote ")) {
                if (!remote(remote, command.substring(7).trim())) {
                    continue;
                }
                host.settle();
            } else {
                System.out.println("unknown command: " + command);
                continue;
            }
            report(host, new File(screens, String.format(Locale.ROOT, "screen-%03d.png", shot++)));
        }
        remote.stop();
        api.stop();
    }

    /**
     * "pair NAME": a phone pairs with the box's current code; "EVENT [json data]": the phone paired
     * last sends the box that event. False when the remote stand-in refuses it.
     */
    private static boolean remote(final RemoteServer remote, final String command) {
        final String[] parts = command.split("\\s+", 2);
        try {
            if (parts[0].equals("pair")) {
                remote.pair(parts.length > 1 ? parts[1] : "Phone");
            } else {
                remote.send(parts[0], parts.length > 1 ? JsonParser.parseString(parts[1]) : null);
            }
            return true;
        } catch (RuntimeException e) {
            System.out.println("remote: " + e.getMessage());
            return false;
        }
    }

    private static void report(final Host host, final File png) throws Exception {
        host.screenshot(png);
        System.out.println(host.describe());
        for (final String text : host.texts()) {
            System.out.println("  | " + text);
        }
        System.out.println("  screen: " + png.getPath());
    }
}
