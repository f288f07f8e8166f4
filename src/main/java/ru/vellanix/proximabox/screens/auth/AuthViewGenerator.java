/*
 * Turns an AuthField's type string into a new form row view and fills it. getView compares the
 * type against four of the constants and builds the matching AuthView subclass. It then adds
 * bottom spacing and passes the field to setContent. Any other type, including the submit and link
 * constants, yields null, so callers must check the result.
 */
package ru.vellanix.proximabox.screens.auth;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.AuthField;
import ru.vellanix.proximabox.screens.auth.view.AuthCheckView;
import ru.vellanix.proximabox.screens.auth.view.AuthPassView;
import ru.vellanix.proximabox.screens.auth.view.AuthSelectorView;
import ru.vellanix.proximabox.screens.auth.view.AuthTextView;
import ru.vellanix.proximabox.screens.auth.view.AuthView;

public class AuthViewGenerator {
    public static final String TYPE_PASSWORD = "password";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SELECT = "select";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_BUTTON = "submit";
    public static final String TYPE_BUTTON_LINK = "buttom_link";


    @Nullable
    public static AuthView getView(Context context, AuthField authField) {
        AuthView authView = null;
        // The checks are separate ifs rather than else-ifs, and each type string equals at most
        // one constant, so at most one branch assigns. A null type throws here.
        if(authField.getType().equals(TYPE_TEXT)) {
            authView = getText(context);
        }
        if(authField.getType().equals(TYPE_PASSWORD)) {
            authView = getPassword(context);
        }
        if(authField.getType().equals(TYPE_CHECKBOX)) {
            authView = getCheckBox(context);
        }
        if(authField.getType().equals(TYPE_SELECT)) {
            authView = getSelect(context);
        }
        if(authView != null) {
            // Padding goes only on the bottom, which spaces stacked rows apart. The cast truncates
            // the dimension to whole pixels.
            authView.setPadding(0,0,0,(int)context.getResources().getDimension(R.dimen.auth_view_padding));
            authView.setContent(authField);
        }
        return authView;
    }


    private static AuthView getText(Context context) {
        return new AuthTextView(context);
    }

    private static AuthView getPassword(Context context) {
        return new AuthPassView(context);
    }

    private static AuthView getCheckBox(Context context) {
        return new AuthCheckView(context);
    }
    private static AuthView getSelect(Context context) {
        return new AuthSelectorView(context);
    }

}
