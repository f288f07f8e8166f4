package ru.vellanix.proximabox;

import static android.view.KeyEvent.*;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.Host;

import ru.vellanix.proximabox.screens.description.DescriptionActivity;
import ru.vellanix.proximabox.screens.parentalcontrol.pincode.PinCodeActivity;
import ru.vellanix.proximabox.screens.rent.RentActivity;
import ru.vellanix.proximabox.screens.tariff.TariffActivity;
import ru.vellanix.proximabox.screens.tariffs.TariffsActivity;

/** Issue 8: tariffs, rent, parental control, PIN, sign-in, placeholders. */
public class AccountJobsTest extends AppTest {

    /** Home, then the profile's tiles (Тарифы, Родительский контроль, PIN-код, ...), focus on the first. */
    protected Host profileTiles() {
        return home().keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
    }

    /** Home, then the description of the n-th film (from 1) of "Новинки кино". */
    private void film(int n) {
        home().keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        for (int i = 1; i < n; i++) {
            host.key(KEYCODE_DPAD_RIGHT);
        }
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(DescriptionActivity.class, host.top().getClass());
    }

    /** The texts of the foreground activity's window. */
    protected List<String> screen() {
        final List<String> texts = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Types with the on-screen keyboard: the arrows move the focus to each key, OK presses it. */
    protected void type(String text) {
        for (final char c : text.toCharArray()) {
            final View key = find(host.top().getWindow().getDecorView(), String.valueOf(c));
            for (int i = 0; i < 40 && host.focused() != key; i++) {
                final int[] from = new int[2];
                final int[] to = new int[2];
                host.focused().getLocationOnScreen(from);
                key.getLocationOnScreen(to);
                host.key(Math.abs(to[1] - from[1]) > key.getHeight() / 2
                        ? (to[1] > from[1] ? KEYCODE_DPAD_DOWN : KEYCODE_DPAD_UP)
                        : (to[0] > from[0] ? KEYCODE_DPAD_RIGHT : KEYCODE_DPAD_LEFT));
            }
            host.key(KEYCODE_DPAD_CENTER);
        }
    }

    /** Moves the focus down to the button with this text and presses it. */
    protected void press(String title) {
        final View button = find(host.top().getWindow().getDecorView(), title);
        for (int i = 0; i < 10 && host.focused() != button; i++) {
            host.key(KEYCODE_DPAD_DOWN);
        }
        assertEquals(button, host.focused());
        host.key(KEYCODE_DPAD_CENTER);
    }

    private static View find(View view, String text) {
        if (view.isShown() && view.isFocusable() && !(view instanceof EditText) && view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tariffListFromTheProfileRunsATariffsActionAndBackCloses() {
        profileTiles().key(KEYCODE_DPAD_CENTER);
        assertEquals(TariffsActivity.class, host.top().getClass());
        assertTrue(screen().containsAll(List.of("Тарифы", "Подключено: Базовый", "Базовый", "Кинозал", "Детский")));
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals(TariffActivity.class, host.top().getClass());
        assertTrue(screen().contains("Подключить за 199 ₽"));
        host.keys(KEYCODE_BACK, KEYCODE_BACK);
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void tariffOnIsRefusedUnpaidAndGoesThroughPaidThenTheListReloads() {
        profileTiles().keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(screen().contains("Оплата не прошла: на счёте недостаточно средств"));
        host.key(KEYCODE_BACK);
        api.setPaid(true);
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(screen().contains("Тариф подключён"));
        host.key(KEYCODE_BACK);
        assertTrue(screen().contains("Подключено: Базовый, Кинозал"));
        host.keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertTrue(screen().contains("Отключить"));
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(screen().contains("Тариф отключён"));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("/videos/remove_subscription?tariff_id=tariff_base")));
    }

    @Test
    public void rentListsTheVariantsRefusedUnpaidAndPaidShowsThePlayButton() {
        film(4);
        assertTrue(screen().contains("Арендовать") && !screen().contains("Смотреть"));
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(RentActivity.class, host.top().getClass());
        assertTrue(screen().containsAll(List.of("Аренда на 48 часов — 149 ₽", "Купить навсегда — 399 ₽")));
        host.key(KEYCODE_DPAD_CENTER);
        assertTrue(screen().contains("Оплата не прошла: на счёте недостаточно средств"));
        host.key(KEYCODE_BACK);
        api.setPaid(true);
        host.keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(screen().contains("Аренда оформлена. Приятного просмотра!"));
        host.key(KEYCODE_BACK);
        assertEquals(DescriptionActivity.class, host.top().getClass());
        assertTrue(host.waitFor(() -> screen().contains("Смотреть"), 10000));
    }

    @Test
    public void ageLimitChosenOpensItsPinScreenWhichSetsItAndTheProfileReloads() {
        profileTiles().keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(screen().containsAll(List.of("Возрастное ограничение", "0+", "6+", "12+", "16+", "18+", "Без ограничений")));
        host.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals(PinCodeActivity.class, host.top().getClass());
        assertTrue(screen().contains("Чтобы установить ограничение 12+"));
        type("1234");
        press("Установить");
        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(host.waitFor(() -> screen().contains("Ограничение: 12+"), 10000));
    }

    @Test
    public void playAboveTheLimitAsksThePinWrongStaysRightPlaysWithIt() {
        film(5);
        host.key(KEYCODE_DPAD_CENTER);
        assertEquals(PinCodeActivity.class, host.top().getClass());
        type("1");
        press("Подтвердить");
        assertTrue(screen().contains("Неверный PIN-код"));
        type("234");
        press("Подтвердить");
        assertTrue(host.waitFor(() -> api.requests().stream().anyMatch(r -> r.startsWith("/media/film_5.m3u8?pin=1234")), 20000));
    }

    private void dump(String tag) {
        System.out.println("=== " + tag + ": " + host.describe());
        for (String t : screen()) System.out.println("  | " + t);
    }

    @Test
    public void explorePlaceholders() {
        profileTiles();
        for (String t : new String[]{"Ночной эфир", "Спорт", "Региональные каналы"}) {
            View v = find(host.top().getWindow().getDecorView(), t);
            System.out.println("=== tile " + t + " " + v);
        }
        host.keys(KEYCODE_DPAD_DOWN); dump("down");
        host.keys(KEYCODE_DPAD_CENTER); dump("ok");
        host.keys(KEYCODE_DPAD_CENTER); dump("ok2");
        host.keys(KEYCODE_1, KEYCODE_1); dump("11");
        host.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER); dump("ok");
        host.keys(KEYCODE_DEL, KEYCODE_DEL, KEYCODE_1, KEYCODE_2,KEYCODE_3, KEYCODE_4); dump("1234");
        host.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER); dump("ok");
    }
}
