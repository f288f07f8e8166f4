package ru.vellanix.proximabox;

import static android.view.KeyEvent.KEYCODE_3;
import static android.view.KeyEvent.KEYCODE_9;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_F1;
import static android.view.KeyEvent.KEYCODE_INFO;
import static android.view.KeyEvent.KEYCODE_MENU;
import static android.view.KeyEvent.KEYCODE_PROG_BLUE;
import static android.view.KeyEvent.KEYCODE_PROG_GREEN;
import static android.view.KeyEvent.KEYCODE_PROG_RED;
import static android.view.KeyEvent.KEYCODE_PROG_YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.channels.ChannelSelectorActivity;
import ru.vellanix.proximabox.screens.description.DescriptionActivity;
import ru.vellanix.proximabox.screens.home.item.HomeItemView;
import ru.vellanix.proximabox.screens.home.item.HomeTapeItemView;
import ru.vellanix.proximabox.screens.overview.OverviewActivity;
import ru.vellanix.proximabox.screens.player.SamplePlayerActivity;
import ru.vellanix.proximabox.screens.search.SearchActivity;
import ru.vellanix.proximabox.screens.tariffs.TariffsActivity;

public class HomeJobsTest extends AppTest {

    /** Moves the menu down to an entry and waits for its screen to show the text. */
    private void menu(int downs, String shown) {
        for (int i = 0; i < downs; i++) {
            host.key(KEYCODE_DPAD_DOWN);
        }
        assertTrue(host.text(), host.waitFor(() -> host.texts().contains(shown), 20000));
    }

    @Test
    public void homeRowsLoadTheirItemsAndOkOpensTheRowOverview() {
        home();
        assertTrue(host.text(), host.waitFor(() -> host.texts().containsAll(Arrays.asList("Продолжить просмотр", "Новинки кино")), 20000));
        assertTrue(requested(r -> r.contains("/items?id=films_new&")));
        assertTrue(api.requests().toString(), api.requests().stream().anyMatch(r -> r.startsWith("/items?id=films_new&") && r.contains("item_left=5") && r.contains("item_right=5")));
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof OverviewActivity && host.texts().contains("Северное сияние"), 20000));
    }

    /** The ids of the items the home row rowId shows (its previews' adapter), or none while it is not on screen. */
    private static List<String> rowItems(View view, String rowId) {
        try {
            if (view instanceof HomeTapeItemView) {
                final Field item = HomeItemView.class.getDeclaredField("mItem");
                final Field adapter = HomeTapeItemView.class.getDeclaredField("mAdapter");
                item.setAccessible(true);
                adapter.setAccessible(true);
                if (item.get(view) != null && rowId.equals(((Item) item.get(view)).getId())) {
                    final Method items = adapter.getType().getMethod("getCurrentItemsArray");
                    items.setAccessible(true);
                    return Arrays.stream((Item[]) items.invoke(adapter.get(view))).map(Item::getId).collect(Collectors.toList());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final List<String> ids = rowItems(((ViewGroup) view).getChildAt(i), rowId);
            if (!ids.isEmpty()) {
                return ids;
            }
        }
        return Collections.emptyList();
    }

    @Test
    public void aFavouriteAddedInADescriptionShowsInTheHomeFavouritesRow() {
        // Into the rows once they have loaded.
        home();
        assertTrue(host.waitFor(() -> rowItems(host.top().getWindow().getDecorView(), "favorites").contains("film_2"), 20000));
        assertTrue(!rowItems(host.top().getWindow().getDecorView(), "favorites").contains("film_4"));
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof OverviewActivity && host.texts().size() > 3, 20000));
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof DescriptionActivity && host.texts().contains("В избранное"), 20000));
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.texts().contains("Убрать из избранного"), 20000));
        for (int i = 0; i < 3 && !(host.top() instanceof HomeActivity); i++) {
            host.key(KEYCODE_BACK);
        }
        // The row that holds favourites reloads (updateOnlyContains) and shows the film among its images.
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof HomeActivity
                && rowItems(host.top().getWindow().getDecorView(), "favorites").contains("film_4"), 20000));
    }

    @Test
    public void tvRubricatorOpensColumnsInPlaceAndOkOnAChannelPlaysIt() {
        home();
        menu(1, "Новости");
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.text(), host.waitFor(() -> host.texts().contains("Новости 24"), 20000));
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // The programme column opens and selects the programme on air, which the player then shows.
        assertTrue(host.text(), host.waitFor(() -> selectedProgrammeTime() != null, 20000));
        assertTrue(host.texts().containsAll(Arrays.asList("Новости 24", "Город ТВ")));
        final String onAir = selectedProgrammeTime();
        host.key(KEYCODE_DPAD_LEFT);
        assertTrue(host.text(), host.texts().containsAll(Arrays.asList("Все каналы", "Новости 24")));
        assertNull(host.text(), selectedProgrammeTime());
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof SamplePlayerActivity, 20000));
        assertEquals("ch_1", host.top().getIntent().getStringExtra("id"));
        assertTrue(onAir, host.waitFor(() -> headerStart().endsWith(" " + onAir), 20000));
    }

    @Test
    public void searchSendsTheTypedTextAndTheBlueKeyOpensIt() {
        home();
        menu(2, "АБВ");
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER,
                KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertTrue(requested(r -> r.contains("text=ки")));
        assertTrue(host.text(), host.waitFor(() -> host.texts().containsAll(Arrays.asList("ки", "Сериалы [ 2 ]")), 20000));
        host.keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof OverviewActivity && host.texts().contains("Кинопремьера"), 20000));
        host.key(KEYCODE_PROG_BLUE);
        assertEquals(SearchActivity.class, host.top().getClass());
        assertTrue(host.text(), host.texts().contains("АБВ"));
    }

    @Test
    public void profileShowsTheTilesAndOkRunsTheirAction() {
        home();
        menu(3, "Родительский контроль");
        assertTrue(host.texts().containsAll(Arrays.asList("Тарифы", "PIN-код", "Ограничение: 16+")));
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof TariffsActivity && host.texts().contains("Кинозал"), 20000));
    }

    @Test
    public void settingsTilesOpenAndroidSettingsAndTheKeySequenceAddsTheDeveloperTile() {
        home();
        final String android = RuntimeEnvironment.getApplication().getString(R.string.settings_android);
        final String developer = RuntimeEnvironment.getApplication().getString(R.string.settings_developer);
        menu(5, android);
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.started().stream().anyMatch(i -> Settings.ACTION_SETTINGS.equals(i.getAction())), 10000));
        host.keys(KEYCODE_F1, KEYCODE_PROG_RED, KEYCODE_PROG_GREEN, KEYCODE_PROG_BLUE, KEYCODE_PROG_YELLOW, KEYCODE_DPAD_UP);
        assertTrue(host.text(), host.texts().contains(developer));
        assertEquals(HomeActivity.class, host.top().getClass());
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.started().stream().anyMatch(
                i -> Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS.equals(i.getAction())), 10000));
    }

    @Test
    public void digitsPlayTheChannelOfTheNumberAndAnUnknownNumberIsNotFound() {
        home();
        host.keys(KEYCODE_9, KEYCODE_9);
        assertTrue(host.text(), host.texts().contains("099"));
        final String notFound = RuntimeEnvironment.getApplication().getString(R.string.channel_not_found);
        assertTrue(host.waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()), 20000));
        host.key(KEYCODE_3);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof SamplePlayerActivity, 20000));
        assertEquals("ch_3", host.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void menuOrRedOpensTheChannelListAtThePlayingChannelAndOkPlaysAnother() {
        home();
        host.key(KEYCODE_3);
        assertTrue(host.waitFor(() -> host.top() instanceof SamplePlayerActivity
                && api.requests().stream().anyMatch(r -> r.startsWith("/items?id=ch_3&")), 20000));
        host.key(KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 20000));
        host.key(KEYCODE_MENU);
        assertEquals(ChannelSelectorActivity.class, host.top().getClass());
        host.key(KEYCODE_PROG_RED);
        assertEquals(HomeActivity.class, host.top().getClass());
        host.key(KEYCODE_PROG_RED);
        assertTrue(host.describe(), host.top() instanceof ChannelSelectorActivity && host.texts().contains("3"));
        host.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof SamplePlayerActivity
                && "ch_4".equals(host.top().getIntent().getStringExtra("id")), 20000));
    }

    @Test
    public void infoOpensAboutAndInfoOrGreenClosesIt() {
        home();
        host.key(KEYCODE_INFO);
        assertTrue(host.text(), host.texts().containsAll(Arrays.asList("Версия 2020020303", "androidtv")));
        host.key(KEYCODE_PROG_GREEN);
        assertTrue(host.text(), !host.texts().contains("androidtv"));
        host.keys(KEYCODE_INFO, KEYCODE_INFO);
        assertTrue(host.text(), !host.texts().contains("androidtv"));
    }
}
