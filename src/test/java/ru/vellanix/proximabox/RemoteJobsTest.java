package ru.vellanix.proximabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.Window;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ru.vellanix.proximabox.screens.player.SamplePlayerActivity;
import ru.vellanix.proximabox.screens.remote.DevicesListActivity;

/** The phone remote: pairing screen, device list, remote commands; and the statistics. */
public class RemoteJobsTest extends AppTest {

    /** From home down the menu to "Пульт", until the stand-in's pairing code shows. */
    private String openRemote() {
        home();
        for (int i = 0; i < 10 && !host.describe().contains("\"Пульт\""); i++) {
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(host.waitFor(() -> remote.code() != null && host.texts().contains(remote.code()), 30000));
        return remote.code();
    }

    /** The messages the box sent with this event. */
    private List<JsonObject> sent(final String event) {
        return remote.received().stream().filter(m -> event.equals(m.get("event").getAsString()))
                .collect(Collectors.toList());
    }

    /** Whether the YandexMetrica stand-in logged a report with all these parts. */
    private static boolean reported(final String... parts) {
        return ShadowLog.getLogsForTag("YandexMetrica").stream()
                .anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains));
    }

    @Test
    public void pairingScreenShowsTheCodeRefreshesItAndSeesThePhone() {
        final String code = openRemote();
        assertTrue(host.texts().contains("Нет подключённых устройств"));

        host.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> !code.equals(remote.code()) && host.texts().contains(remote.code()), 10000));

        remote.pair("Pixel");
        assertTrue(host.waitFor(() -> host.texts().contains("Пульт подключён"), 10000));
    }

    @Test
    public void deviceListShowsThePairedPhoneAndOkDeletesIt() {
        openRemote();
        final String phone = remote.pair("Pixel");
        assertTrue(host.waitFor(() -> host.texts().contains("Пульт подключён"), 10000));

        host.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(DevicesListActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("Pixel"));

        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> !host.texts().contains("Pixel"), 10000));
        assertFalse(remote.devices().containsKey(phone));
    }

    @Test
    public void phoneCommandsDriveThePlayerAndAreAnswered() {
        openRemote();
        remote.pair("Pixel");
        assertTrue(host.waitFor(() -> host.texts().contains("Пульт подключён"), 10000));

        remote.send("watch", JsonParser.parseString("{\"id\":\"film_1\"}"));
        assertTrue(host.waitFor(() -> host.top() instanceof SamplePlayerActivity, 20000));
        final SamplePlayerActivity player = (SamplePlayerActivity) host.top();
        assertTrue(host.waitFor(() -> player.isPlaying() && player.getCurrentPlayingPositionMs() >= 1000, 20000));
        assertTrue(host.texts().contains("Северное сияние"));
        assertEquals("film_1", sent("watch").get(0).getAsJsonObject("data").get("id").getAsString());

        remote.send("play", null);
        assertTrue(host.waitFor(() -> !player.isPlaying(), 10000));
        assertTrue(reported("reportEvent: Pause", "id=film_1"));

        remote.send("take", null);
        assertTrue(host.waitFor(() -> !sent("take_res").isEmpty(), 10000));
        final JsonObject take = sent("take_res").get(0).getAsJsonObject("data");
        assertEquals("film_1", take.get("id").getAsString());
        assertTrue(take.get("pos").getAsLong() >= 1);

        final int watches = sent("watch").size();
        remote.send("current", null);
        assertTrue(host.waitFor(() -> sent("watch").size() > watches, 10000));

        // What the window gets, the system would turn into the volume change.
        final List<Integer> keys = new CopyOnWriteArrayList<>();
        final Window.Callback app = player.getWindow().getCallback();
        player.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchKeyEvent")) {
                        keys.add(((KeyEvent) args[0]).getKeyCode());
                    }
                    return method.invoke(app, args);
                }));
        remote.send("volume", JsonParser.parseString("{\"value\":-1}"));
        assertTrue(host.waitFor(() -> keys.contains(KeyEvent.KEYCODE_VOLUME_DOWN), 10000));

        remote.send("seek", JsonParser.parseString("{\"value\":1}"));
        assertTrue(host.waitFor(() -> host.focused() != null && host.focused().getId() == R.id.player_seek_bar, 10000));
        assertTrue(host.waitFor(player::isPlaying, 10000));
    }

    @Test
    public void screensReportTheirPagesToBothStatistics() {
        home();
        assertTrue(host.waitFor(() -> reported("reportEvent: Page", "id=home"), 10000));
        // The own statistics' request is made too, to its server's fixed address, unreachable here.
        assertTrue(host.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg != null && log.msg.contains("stat.provider.example")), 10000));
    }
}
