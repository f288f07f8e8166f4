/*
 * Binds the auth screen's layout views to AuthActivity's fields and clears them again. The
 * one-argument constructor looks the views up under the activity window's decor view, and the
 * two-argument one looks them up under any given root. unbind may be called only once, and after
 * it the activity's five view fields are null.
 */
package ru.vellanix.proximabox.screens.auth;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;

public final class AuthActivity_ViewBinding implements Unbinder {
    private AuthActivity target;

    @UiThread
    public AuthActivity_ViewBinding(AuthActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AuthActivity_ViewBinding(AuthActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class, and the
        // quoted field name appears in that error message.
        target.mAuthContainer = Utils.findRequiredViewAsType(source, R.id.auth_content, "field 'mAuthContainer'", LinearLayout.class);
        target.mAuthButtons = Utils.findRequiredViewAsType(source, R.id.auth_buttons, "field 'mAuthButtons'", LinearLayout.class);
        target.mKeyboardView = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'mKeyboardView'", MultilineKeyboardView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind call fails the check above
        // instead of running again.
        this.target = null;

        target.mAuthContainer = null;
        target.mAuthButtons = null;
        target.mKeyboardView = null;
        target.mTitle = null;
        target.mSubtitle = null;
    }
}
