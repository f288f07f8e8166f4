package ru.vellanix.proximabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.vellanix.proximabox.screens.guide.GuideActivity;
import stubs.ApiServer;

public class StartTest extends AppTest {

    @Test
    public void applicationFromTheManifestStartsSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ProximaApplication);
        host.launch();
        assertTrue(host.waitFor(() -> host.top() != null && !(host.top() instanceof SplashActivity), 30000));
    }

    @Test
    public void firstStartShowsTheGuideThenHomeWithTheMenu() {
        host.launch();
        assertEquals(GuideActivity.class, host.top().getClass());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.text().contains("поиск"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Главная", "ТВ", "Поиск", "Профиль", "Пульт")));
    }

    @Test
    public void laterStartGoesStraightHome() {
        home();
        host.close();
        host.launch();
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void menuFailingTwiceStillOpensTheInitialScreenWithoutItem() {
        api.stop();
        host.launch();
        assertTrue(host.waitFor(() -> host.top() instanceof GuideActivity, 60000));
        assertNull(host.top().getIntent().getSerializableExtra(GuideActivity.EXTRA_ITEM));
    }

    @Test
    public void menuFailingOnceIsLoadedByTheSecondRequest() throws Exception {
        // The first menu request gets an answer without an item; the stand-in answers the next one.
        final int port = new URI(api.url()).getPort();
        api.stop();
        final ServerSocket server = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        final Thread once = new Thread(() -> {
            try (ServerSocket s = server; Socket client = s.accept()) {
                final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                while (!in.readLine().isEmpty()) {
                    // the request's head
                }
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}"
                        .getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            api = ApiServer.start(port, true);
        });
        once.start();
        host.launch();
        once.join();
        assertEquals(GuideActivity.class, host.top().getClass());
        assertNotNull(host.top().getIntent().getSerializableExtra(GuideActivity.EXTRA_ITEM));
    }
}
