package ru.vellanix.proximabox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;
import ru.vellanix.proximabox.screens.remote.endpoint.SocketEndpoint;
import stubs.ApiServer;
import stubs.Host;
import stubs.RemoteServer;
import stubs.Session;

/**
 * Base of the job tests: each test runs the app from its start, through the host, against a fresh
 * API stand-in. Robolectric keeps the app's statics from test to test, where a device starts a new
 * process, so the app's components (RoboSpice manager, providers, statistics) are dropped first.
 * The activities of a test are left as they are at its end: destroying them would schedule work
 * against an application that the next test no longer has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Session.TV_SCREEN)
public abstract class AppTest {
    protected ApiServer api;
    protected RemoteServer remote;
    protected Host host;

    @Before
    public void startApp() throws ReflectiveOperationException {
        final Field components = Components.class.getDeclaredField("APP_COMPONENTS_REF");
        components.setAccessible(true);
        ((AtomicReference<?>) components.get(null)).set(null);
        api = ApiServer.start(0, signedIn());
        remote = RemoteServer.start();
        api.setRemoteUrl(remote.url());
        System.setProperty("api.server.url", api.url());
        host = new Host().watch(api);
    }

    @After
    public void stopApp() throws ReflectiveOperationException {
        // The remote endpoint is a static too: the old one lets go of its activity, so it does not
        // reconnect, and the next test gets a new one.
        final Field endpoint = RemoteConnectionManager.class.getDeclaredField("mEndpoint");
        endpoint.setAccessible(true);
        final Method setContext = SocketEndpoint.class.getDeclaredMethod("setContext", Activity.class);
        setContext.setAccessible(true);
        setContext.invoke(endpoint.get(RemoteConnectionManager.INSTANCE), (Activity) null);
        endpoint.set(RemoteConnectionManager.INSTANCE, new SocketEndpoint());
        remote.stop();
        api.stop();
    }

    /** Waits (up to 20 s) for the stand-in to get a request (path and decoded query) that matches. */
    protected boolean requested(Predicate<String> request) {
        return host.waitFor(() -> api.requests().stream().anyMatch(request), 20000);
    }

    /** The start (dd.MM.yyyy | HH:mm) that the player's header shows, or "". */
    protected String headerStart() {
        return host.texts().stream().filter(t -> t.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\| \\d\\d:\\d\\d"))
                .findFirst().orElse("");
    }

    /** The start (HH:mm) of the selected programme of a shown list (its grid's selected position), or null. */
    protected String selectedProgrammeTime() {
        for (final View root : host.roots()) {
            final String time = programmeTime(root);
            if (time != null) {
                return time;
            }
        }
        return null;
    }

    private static String programmeTime(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof BaseGridView) {
            final BaseGridView grid = (BaseGridView) view;
            final RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(grid.getSelectedPosition());
            if (holder != null && holder.itemView.getClass().getSimpleName().equals("ProgramItemView")) {
                return ((TextView) holder.itemView.findViewById(R.id.time)).getText().toString();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final String time = programmeTime(((ViewGroup) view).getChildAt(i));
                if (time != null) {
                    return time;
                }
            }
        }
        return null;
    }

    /** Whether the stand-in starts with the device signed in. */
    protected boolean signedIn() {
        return true;
    }

    /** The first start: splash, the guide's two pages, then home with the stand-in's menu. */
    protected Host home() {
        host.launch().keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(HomeActivity.class, host.top().getClass());
        return host;
    }
}
