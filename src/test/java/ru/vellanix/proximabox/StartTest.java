package ru.vellanix.proximabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.vellanix.proximabox.screens.guide.GuideActivity;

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
}
