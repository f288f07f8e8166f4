package ru.vellanix.proximabox;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.vellanix.proximabox.AccountJobsTest.press;
import static ru.vellanix.proximabox.AccountJobsTest.type;

import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

import ru.vellanix.proximabox.screens.auth.AuthActivity;
import ru.vellanix.proximabox.screens.placeholder.PopupActivity;

/** Sign-in, from the stand-in's signed-out start. */
public class SignInJobTest extends AppTest {

    @Override
    protected boolean signedIn() {
        return false;
    }

    /** Home shows the AUTH placeholder; its button opens the sign-in form. */
    private void form() {
        home();
        assertTrue(host.waitFor(() -> host.texts().containsAll(List.of("Требуется вход", "Войти")), 20000));
        // OK takes the focus from the menu to the placeholder (a reloading home may take one more).
        for (int i = 0; i < 3 && !(host.focused() instanceof Button); i++) {
            host.key(KEYCODE_DPAD_CENTER);
        }
        press(host, "Войти");
        assertEquals(AuthActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Вход", "Логин", "Пароль", "Регион", "Москва",
                "Запомнить это устройство", "Войти", "Забыли пароль?")));
    }

    /** From a text field: OK to the keyboard, the text typed, LEFT back to the field. */
    private void field(String text) {
        host.key(KEYCODE_DPAD_CENTER);
        type(host, text);
        for (int i = 0; i < 12 && !(host.focused() instanceof EditText); i++) {
            host.key(KEYCODE_DPAD_LEFT);
        }
    }

    @Test
    public void wrongCredentialsShowTheFormsErrorRightOnesReopenHomeSignedIn() {
        form();
        field("demo");
        host.key(KEYCODE_DPAD_DOWN);
        field("1111");
        press(host, "Войти");
        assertTrue(host.waitFor(() -> host.texts().contains("Неверный логин или пароль"), 10000));
        assertTrue(host.texts().contains("demo"));
        host.key(KEYCODE_DPAD_DOWN);
        field("2024");
        press(host, "Войти");
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity && host.texts().contains("Новинки кино"), 30000));
    }

    @Test
    public void linkButtonShowsItsTextInAPopup() {
        form();
        press(host, "Забыли пароль?");
        assertEquals(PopupActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("Логин и пароль указаны в договоре. Восстановить их можно по телефону 8 800 000-00-00."));
    }
}
