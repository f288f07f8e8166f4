/*
 * Checks the content screens against the API server: paged overview lists, film descriptions with
 * rental and favourites, the player for live channels and external HLS sources, the TV guide shown
 * over the picture, and popups from request-and-return items. openRow and openFilm reach their
 * screens by fixed key paths from home, then wait until enough text is shown, because content
 * loads asynchronously. The player's URL is read by reflection through private fields of
 * PlayerActivity and the objects it holds, so renaming those fields breaks these tests. Runs with
 * Robolectric's native graphics mode.
 */
package ru.vellanix.proximabox;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_CHANNEL_UP;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_PROG_YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.vellanix.proximabox.screens.description.DescriptionActivity;
import ru.vellanix.proximabox.screens.overview.OverviewActivity;
import ru.vellanix.proximabox.screens.placeholder.PopupActivity;
import ru.vellanix.proximabox.screens.player.PlayerActivity;
import ru.vellanix.proximabox.screens.player.SamplePlayerActivity;

/** Overview, description, favourites, player, TV guide, popup and request-and-return. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest extends AppTest {

    /** From home into the content rows, down to row n (0: the first), and OK: its overview. */
    private void openRow(int n) {
        // RIGHT enters the content rows and n DOWN presses select row n.
        home().key(KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < n; i++) {
            host.key(KEYCODE_DPAD_DOWN);
        }
        host.key(KEYCODE_DPAD_CENTER);
        // Waiting for more than three texts, not just for the activity, means the items have
        // loaded and not only the header.
        assertTrue(host.waitFor(() -> host.top() instanceof OverviewActivity && host.texts().size() > 3, 20000));
    }

    /** The new films' overview, RIGHT n times, OK (the film's ok-action): its description. */
    private void openFilm(int n) {
        // Row 2 holds the new films. Each RIGHT moves one film, so openFilm(3) opens the fourth
        // film, which matches the film_4 requests below.
        openRow(2);
        for (int i = 0; i < n; i++) {
            host.key(KEYCODE_DPAD_RIGHT);
        }
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof DescriptionActivity && host.texts().size() > 4, 20000));
    }

    /** The URL the app's player (ExoVideoPlayer's Exoplayer) was last given. */
    private String playerUrl() throws ReflectiveOperationException {
        // Three hops: the activity's mPlayer, then its own mPlayer, then that object's mVideo,
        // whose getUrl gives the URL. Returns null while no video has been given yet.
        Object player = field(PlayerActivity.class, host.top(), "mPlayer");
        player = field(player.getClass(), player, "mPlayer");
        final Object video = field(player.getClass(), player, "mVideo");
        return video == null ? null : (String) video.getClass().getMethod("getUrl").invoke(video);
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the given class, not its superclasses. That is why
        // PlayerActivity.class is passed, even though the top activity is SamplePlayerActivity.
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void overviewLoadsPagesAndGoesBackByTheListsEvent() {
        openRow(5);
        // "1/120" is the position counter of a list of 120 archive films.
        assertTrue(host.texts().containsAll(List.of("Архив фильмов", "1/120", "Архивный фильм №1")));
        // The first page holds 51 films; near its end the grid asks for the next one.
        for (int i = 0; i < 55 && !api.requests().stream().anyMatch(r -> r.startsWith("/items?id=archive") && r.contains("item_order=")); i++) {
            // Stops as soon as a request with item_order is seen, which is the request for the
            // next page. The cap of 55 covers the 51 films of the first page.
            host.key(KEYCODE_DPAD_RIGHT);
        }
        assertTrue(requested(r -> r.startsWith("/items?id=archive") && r.contains("item_order=")));
        // Up to 10 more presses reach film 53, which exists only on the second page.
        for (int i = 0; i < 10 && !host.text().contains("Архивный фильм №53"); i++) {
            host.key(KEYCODE_DPAD_RIGHT);
        }
        assertTrue(host.text().contains("Архивный фильм №53"));
        host.key(KEYCODE_BACK);
        // The list's back event is open_main: home comes back at once, not through the launcher.
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 20000));
        // No intent with the HOME category may have been started, so home was reopened directly.
        assertFalse(host.started().stream().anyMatch(i -> i.hasCategory("android.intent.category.HOME")));
    }

    @Test
    public void descriptionOfARentalFilmHidesPlayAndExpandsItsText() {
        openFilm(3);
        assertTrue(host.texts().containsAll(List.of("Тайна старого маяка", "12+", "Арендовать", "В избранное")));
        assertFalse(host.texts().contains("Смотреть"));
        assertTrue(requested(r -> r.startsWith("/items?id=rent&")));
        final View expand = host.top().findViewById(R.id.expandDescription1);
        // The expand button becomes visible only after the description is loaded and laid out.
        assertTrue(host.waitFor(() -> expand.getVisibility() == View.VISIBLE, 10000));
        expand.performClick();
        host.settle();
        // Once expanded, the text covers the rent button, and BACK collapses it again instead of
        // leaving the screen.
        assertFalse(host.texts().contains("Арендовать"));
        assertTrue(host.text().contains("помнит всё"));
        host.key(KEYCODE_BACK);
        assertTrue(host.texts().contains("Арендовать"));
        assertEquals(DescriptionActivity.class, host.top().getClass());
    }

    @Test
    public void favouriteButtonAddsAndRemovesAndHomeReloadsFavourites() {
        openFilm(3);
        // RIGHT moves from the rent button to the favourite button.
        host.key(KEYCODE_DPAD_RIGHT).key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.texts().contains("Убрать из избранного"), 20000));
        assertTrue(requested(r -> r.startsWith("/favorite/add?id=film_4")));
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.texts().contains("В избранное"), 20000));
        assertTrue(requested(r -> r.startsWith("/favorite/del?id=film_4")));
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.texts().contains("Убрать из избранного"), 20000));
        // Only requests made after this count are checked, so the favourites reload must come from
        // returning home.
        final int asked = api.requests().size();
        host.key(KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 30000));
        assertTrue(host.waitFor(() -> api.requests().subList(asked, api.requests().size()).stream()
                .anyMatch(r -> r.startsWith("/favorite/get_items")), 20000));
    }

    @Test
    public void playerPlaysLiveChannelsWithTheirUrlsAndKeys() throws Exception {
        openRow(4);
        // Row 4 holds the channels, and OK plays the first one.
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof SamplePlayerActivity, 20000));
        // LiveStreamBridge filled in the times: a minute back from now, and now.
        assertTrue(host.waitFor(() -> {
            try {
                return playerUrl() != null && playerUrl().matches(".*/media/ch_1\\.m3u8\\?from=\\d+&now=\\d+");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 20000));
        final String url = playerUrl();
        final long from = Long.parseLong(url.replaceAll(".*from=(\\d+).*", "$1"));
        final long now = Long.parseLong(url.replaceAll(".*now=(\\d+).*", "$1"));
        // "from" and "now" must differ by one minute, allowing 2 seconds of slack. For example,
        // now=1000060 and from=1000000 passes.
        assertEquals(60, now - from, 2);
        // The player went on to fetch the stream's own parts, not just its playlist.
        assertTrue(requested(r -> r.startsWith("/media/ch_1/")));
        assertTrue(host.waitFor(() -> host.texts().containsAll(List.of("Новости 24", "В ЭФИРЕ")), 10000));
        // Kept so the check below can confirm the next channel reused this same activity.
        final SamplePlayerActivity player = (SamplePlayerActivity) host.top();
        host.key(KEYCODE_CHANNEL_UP);
        // The same player takes the next channel (singleTop) and shows it with its programme.
        assertTrue(host.waitFor(() -> {
            try {
                return playerUrl().contains("/media/ch_2.m3u8?from=");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 20000));
        assertTrue(host.top() == player);
        assertTrue(host.waitFor(() -> host.texts().contains("Город ТВ"), 10000));
        assertTrue(host.texts().stream().anyMatch(t -> List.of("Утро в городе", "Городские новости", "Афиша",
                "Прямая линия").contains(t)));
        // Up to two BACK presses may be needed to leave the player and return to the overview.
        for (int i = 0; i < 2 && !(host.top() instanceof OverviewActivity); i++) {
            host.key(KEYCODE_BACK);
        }
        assertEquals(OverviewActivity.class, host.top().getClass());
    }

    @Test
    public void playerPlaysTheHlsUrlOfAFilmsExternalSource() throws Exception {
        openFilm(2);
        assertTrue(host.texts().containsAll(List.of("Дорога домой", "Смотреть")));
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof SamplePlayerActivity, 20000));
        // The play parameters name a videomore source: its JSON gives the HLS stream.
        assertTrue(requested(r -> r.startsWith("/videomore/film_3.json")));
        assertTrue(host.waitFor(() -> {
            try {
                return playerUrl() != null && playerUrl().endsWith("/media/film_3.m3u8");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 20000));
        assertTrue(requested(r -> r.startsWith("/media/film_3.m3u8")));
    }

    private boolean onProgramme() {
        return host.focused() != null && host.focused().getClass().getSimpleName().equals("ProgramItemView");
    }

    @Test
    public void tvGuideOverThePictureGoesBackToChannelsAndCategoriesAndOkPlays() {
        openRow(4);
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof SamplePlayerActivity && host.texts().contains("В ЭФИРЕ"), 20000));
        // Read before the guide opens. It has the form "dd.MM.yyyy | HH:mm", or is empty if no
        // header is shown.
        final String start = headerStart();
        host.key(KEYCODE_PROG_YELLOW);
        assertTrue(host.waitFor(this::onProgramme, 20000));
        // The guide opens at the programme on air, whose start the header shows.
        assertTrue(start, host.waitFor(() -> start.endsWith(" " + selectedProgrammeTime()), 20000));
        // Each BACK goes up one level: from programmes to channels, then to categories, and the
        // third closes the guide over the playing picture.
        host.key(KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.texts().contains("Кинопремьера"), 20000));
        host.key(KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.texts().contains("Региональные"), 20000));
        host.key(KEYCODE_BACK);
        assertTrue(host.waitFor(() -> !host.texts().contains("Региональные"), 10000));
        assertEquals(SamplePlayerActivity.class, host.top().getClass());

        host.key(KEYCODE_PROG_YELLOW);
        assertTrue(host.waitFor(this::onProgramme, 20000));
        // Counting first restricts the media check to requests caused by this OK.
        final int asked = api.requests().size();
        host.key(KEYCODE_DPAD_CENTER);
        // The programme's action runs (a stream, or a popup for one not on air), and the guide closes.
        assertTrue(host.waitFor(() -> !onProgramme(), 20000));
        assertTrue(host.waitFor(() -> host.top() instanceof PopupActivity || api.requests()
                .subList(asked, api.requests().size()).stream().anyMatch(r -> r.startsWith("/media/")), 20000));
    }

    @Test
    public void requestAndReturnShowsTheReturnedPopupAndAPopupCloses() {
        home().keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertTrue(host.waitFor(() -> host.texts().contains("Тарифы"), 20000));
        // Three RIGHT presses reach the fourth profile tile, whose action calls the request URL
        // and then the return URL before showing the popup.
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof PopupActivity, 20000));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("/request/subscriptions")));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("/request/return")));
        assertTrue(host.texts().containsAll(List.of("Мои подписки", "Закрыть")));
        assertTrue(host.text().contains("Тариф «Базовый» до "));
        host.key(KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 10000));

        // After the first popup is closed, RIGHT moves to the next tile, whose popup carries
        // static text.
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof PopupActivity, 20000));
        assertTrue(host.texts().containsAll(List.of("О сервисе", "Понятно")));
        assertTrue(host.text().contains("8 800 000-00-00"));
    }
}
