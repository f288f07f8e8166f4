/*
 * Drives the app with D-pad keys through the Host, against the API server that AppTest starts, and
 * checks account flows: tariff lists and switching, film rental, age limits set and lifted by PIN,
 * the older PIN placeholder screen, and the empty, error and network-failure placeholders. Each
 * test starts from home() and follows fixed key paths, so it depends on the order of the server's
 * menu rows and tiles. Payment is refused until api.setPaid(true), which lets one test see the
 * refusal and then repeat the same action successfully. The static helpers type, press and find
 * walk the visible view tree and steer focus by screen position, and take the host as a parameter.
 */
package ru.vellanix.proximabox;

import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_2;
import static android.view.KeyEvent.KEYCODE_3;
import static android.view.KeyEvent.KEYCODE_4;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.vellanix.proximabox.screens.description.DescriptionActivity;
import ru.vellanix.proximabox.screens.overview.OverviewActivity;
import ru.vellanix.proximabox.screens.parentalcontrol.pincode.PinCodeActivity;
import ru.vellanix.proximabox.screens.placeholder.PinActivity;
import ru.vellanix.proximabox.screens.rent.RentActivity;
import ru.vellanix.proximabox.screens.tariff.TariffActivity;
import ru.vellanix.proximabox.screens.tariffs.TariffsActivity;
import stubs.ApiServer;
import stubs.Host;

/** Tariffs, rent, parental control, PIN, placeholders (sign-in: SignInJobTest). */
public class AccountJobsTest extends AppTest {

    /**
     * Shown when a payment is refused, which happens while the server's paid flag is off.
     */
    private static final String UNPAID = "Оплата не прошла: на счёте недостаточно средств";

    /** Home, then the profile's tiles, the focus on the first (Тарифы). */
    private Host profileTiles() {
        // The three DOWN presses reach the profile row of the home menu and RIGHT steps into its
        // tiles. The host is returned so calls can chain.
        return home().keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
    }

    /** Moves the focus right to the tile showing this title and presses it. */
    private void tile(String title) {
        // Capped at 12 presses so a missing title cannot loop forever. OK is pressed even if the
        // title was never focused, and the caller's next assertion catches that. Because find is
        // called with focusable false, the title may be any text view inside the focused tile.
        for (int i = 0; i < 12 && find(host.focused(), title, false) == null; i++) {
            host.key(KEYCODE_DPAD_RIGHT);
        }
        host.key(KEYCODE_DPAD_CENTER);
    }

    /** Home, then the description of the n-th film (from 1) of the row "Новинки кино". */
    private void film(int n) {
        // This path ends on the first film of the row. So film(1) presses OK at once, and film(4)
        // presses RIGHT three times first.
        home().keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        for (int i = 1; i < n; i++) {
            host.key(KEYCODE_DPAD_RIGHT);
        }
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(DescriptionActivity.class, host.top().getClass());
    }

    /** Types with the on-screen keyboard: the arrows move the focus to each key, OK presses it. */
    static void type(Host host, String text) {
        for (final char c : text.toCharArray()) {
            press(host, String.valueOf(c));
        }
    }

    /** Moves the focus with the arrows to the button with this text and presses it. */
    static void press(Host host, String title) {
        // Only focusable text views match, and the search covers the whole window of the top
        // activity.
        final View button = find(host.top().getWindow().getDecorView(), title, true);
        // Capped at 40 steps. Each step compares the screen positions of the focused view and the
        // target and presses one arrow.
        for (int i = 0; i < 40 && host.focused() != button; i++) {
            final int[] from = new int[2];
            final int[] to = new int[2];
            host.focused().getLocationOnScreen(from);
            button.getLocationOnScreen(to);
            // Vertical moves win whenever the rows differ by more than half the button's height.
            // Example: for a 60 px button whose target is 100 px lower, 100 > 30 gives DOWN. On
            // the same row with the target 200 px to the right, the result is RIGHT.
            host.key(Math.abs(to[1] - from[1]) > button.getHeight() / 2
                    ? (to[1] > from[1] ? KEYCODE_DPAD_DOWN : KEYCODE_DPAD_UP)
                    : (to[0] > from[0] ? KEYCODE_DPAD_RIGHT : KEYCODE_DPAD_LEFT));
        }
        // Fails here if 40 steps did not reach the button, so OK is never pressed on the wrong
        // view.
        assertEquals(button, host.focused());
        host.key(KEYCODE_DPAD_CENTER);
    }

    /** The (focusable) text view with this text, in the view or below it. */
    static View find(View view, String text, boolean focusable) {
        // A hidden view is skipped together with all its children, so text in a hidden layout
        // never matches.
        if (view == null || !view.isShown()) {
            return null;
        }
        // EditText is excluded because it is also a TextView, and otherwise a typed value could
        // match. The match is on the whole text. With focusable false, any text view counts.
        if ((view.isFocusable() || !focusable) && !(view instanceof EditText) && view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first search in child order, so the first match in layout order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = find(((ViewGroup) view).getChildAt(i), text, focusable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The drawable resource the foreground's placeholder image shows. */
    private int placeholderImage() {
        final ImageView image = host.top().getWindow().getDecorView().findViewById(R.id.placeholder_image);
        // The Robolectric shadow reports the resource the drawable was created from, so tests can
        // compare it with R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tariffListFromTheProfileRunsATariffsActionAndBackCloses() {
        profileTiles().key(KEYCODE_DPAD_CENTER);
        assertEquals(TariffsActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Тарифы", "Подключено: Базовый", "Базовый", "Кинозал", "Детский")));
        // RIGHT moves from the first tariff to the second (Кинозал), and OK opens it.
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals(TariffActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Кинозал", "Подключить за 199 ₽")));
        // One BACK closes the tariff screen and the second closes the list.
        host.keys(KEYCODE_BACK, KEYCODE_BACK);
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void tariffOnIsRefusedUnpaidGoesThroughPaidAndOffRemovesTheSubscription() {
        // Opens the list, moves to the second tariff, opens it and presses its connect button
        // while payment is still off.
        profileTiles().keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains(UNPAID));
        host.key(KEYCODE_BACK);
        // Payment is switched on only after the refusal, so the same path is retried and this time
        // goes through.
        api.setPaid(true);
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains("Тариф подключён"));
        host.key(KEYCODE_BACK);
        // Both tariffs listed means the list reloaded after the change.
        assertTrue(host.texts().contains("Подключено: Базовый, Кинозал"));
        // LEFT returns to the first tariff, which is opened and turned off. The server must then
        // have received its remove_subscription request.
        host.keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains("Тариф отключён"));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("/videos/remove_subscription?tariff_id=tariff_base")));
    }

    @Test
    public void rentListsTheVariantsIsRefusedUnpaidAndPaidShowsThePlayButton() {
        film(4);
        // The fourth film is a rental: the play button stays hidden until it is paid for.
        assertTrue(host.texts().contains("Арендовать") && !host.texts().contains("Смотреть"));
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(RentActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Аренда на 48 часов — 149 ₽", "Купить навсегда — 399 ₽")));
        // OK picks the first variant while payment is off.
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains(UNPAID));
        host.key(KEYCODE_BACK);
        api.setPaid(true);
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains("Аренда оформлена. Приятного просмотра!"));
        host.key(KEYCODE_BACK);
        assertEquals(DescriptionActivity.class, host.top().getClass());
        // The play button appears only after the description reloads, so the test waits instead of
        // checking at once.
        assertTrue(host.waitFor(() -> host.texts().contains("Смотреть"), 10000));
    }

    @Test
    public void ageLimitChosenOpensItsPinScreenWhichSetsItAndTheProfileReloads() {
        profileTiles().keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().containsAll(List.of("Возрастное ограничение", "0+", "6+", "12+", "16+", "18+", "Без ограничений")));
        // From the first option (0+), two RIGHT presses select 12+, whose PIN screen names that
        // limit.
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals(PinCodeActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("Чтобы установить ограничение 12+"));
        // The PIN is typed on the on-screen keyboard. Confirming returns home, which must reload
        // and show the new limit.
        type(host, "1234");
        press(host, "Установить");
        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(host.waitFor(() -> host.texts().contains("Ограничение: 12+"), 10000));
    }

    @Test
    public void playAboveTheLimitAsksThePinWrongStaysRightPlaysWithIt() {
        // The fifth film is above the limit, so OK on it asks for a PIN.
        film(5);
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(PinCodeActivity.class, host.top().getClass());
        type(host, "1");
        press(host, "Подтвердить");
        assertTrue(host.texts().contains("Неверный PIN-код"));
        // Typing continues after the error. The request carrying pin=1234 shows that the earlier
        // "1" stayed in the field and "234" was appended.
        type(host, "234");
        press(host, "Подтвердить");
        assertTrue(requested(r -> r.startsWith("/media/film_5.m3u8?pin=1234")));
    }

    @Test
    public void forgottenPinIsResetWithTheResetCodeAndTheLimitIsGone() {
        // The third tile opens the PIN screen for lifting the limit, which also offers the reset
        // path.
        profileTiles().keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().containsAll(List.of("Снять ограничение", "Забыли PIN-код?")));
        press(host, "Забыли PIN-код?");
        assertTrue(host.texts().contains("Сброс PIN-кода"));
        type(host, "246810");
        press(host, "Сбросить PIN-код");
        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(host.waitFor(() -> host.texts().contains("Ограничений нет"), 10000));
    }

    @Test
    public void pinScreenLeftOnItsErrorShowsTheItemThatItsRetryLoadsOnReturn() throws Exception {
        profileTiles().keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // The port is kept so that the restarted server answers at the URL the app already uses.
        final int port = new URI(api.url()).getPort();
        api.stop();
        // The server is down when OK is pressed, so the PIN screen opens with its load failing.
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(PinCodeActivity.class, host.top().getClass());
        host.leaveAndReturn();
        // A new server object is started, so the host must watch it again before the OK that
        // retries the load.
        api = ApiServer.start(port, true);
        host.watch(api).key(KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.texts().contains("Забыли PIN-код?"), 10000));
    }

    @Test
    public void pinPlaceholderOpensTheOldPinScreenWrongPinToastsRightReopensHome() {
        profileTiles();
        tile("Ночной эфир");
        assertEquals(OverviewActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Раздел защищён PIN-кодом", "Ввести PIN-код")));
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(PinActivity.class, host.top().getClass());
        // Types "11" into the field, moves DOWN to the confirm button and presses it. The wrong
        // PIN is reported only by a toast.
        host.keys(KEYCODE_1, KEYCODE_1, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> "Неверный PIN-код".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // UP returns to the field and the two DEL presses erase "11" before 1234 is typed.
        host.keys(KEYCODE_DPAD_UP, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_1, KEYCODE_2, KEYCODE_3, KEYCODE_4,
                KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 10000));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("/check_pin?pin=1234")));
    }

    @Test
    public void emptyListAndServerErrorShowTheirPlaceholdersTheErrorsButtonRunsItsOwnAction() {
        profileTiles();
        tile("Спорт");
        // The empty section shows its text and the empty image.
        assertTrue(host.waitFor(() -> host.texts().containsAll(List.of("Здесь пока ничего нет", "Загляните сюда позже")), 10000));
        assertEquals(R.drawable.vc_placeholder_empty, placeholderImage());
        host.key(KEYCODE_BACK);
        tile("Региональные каналы");
        // The error for regional channels may take longer to arrive, hence the 20 s wait.
        assertTrue(host.waitFor(() -> host.texts().containsAll(List.of("Региональные каналы недоступны",
                "Сервис региональных каналов временно недоступен. Пока можно смотреть все каналы")), 20000));
        assertEquals(R.drawable.vc_placeholder_undefined, placeholderImage());
        // The error placeholder's button runs its own action, opening all channels.
        press(host, "Все каналы");
        assertTrue(host.waitFor(() -> host.texts().contains("Новости 24"), 10000));
    }

    @Test
    public void networkFailureShowsItsPlaceholderWhoseButtonRetries() throws Exception {
        home();
        final int port = new URI(api.url()).getPort();
        // The server is stopped before the profile row is entered, so its load fails. The network
        // error can take up to 60 s to surface.
        api.stop();
        host.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertTrue(host.waitFor(() -> host.texts().contains("Нет соединения с сервером"), 60000));
        assertTrue(host.texts().containsAll(List.of("Проверьте подключение к интернету и повторите попытку", "Повторить")));
        assertEquals(R.drawable.vc_placeholder_network_error, placeholderImage());
        api = ApiServer.start(port, true);
        // After OK, the test checks there is a focused view, because press steers from the focused
        // view.
        host.key(KEYCODE_DPAD_CENTER);
        assertNotNull(host.focused());
        press(host, "Повторить");
        // Retry succeeded once the profile's own tiles are shown.
        assertTrue(host.waitFor(() -> host.texts().contains("Родительский контроль"), 20000));
    }
}
