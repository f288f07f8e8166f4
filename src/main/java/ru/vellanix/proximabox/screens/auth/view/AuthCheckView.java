/*
 * Renders a checkbox row of the auth form. The base constructor builds the title first, and init
 * then hides it, because the field title becomes the checkbox label instead. createContentView,
 * called from setContent, builds the checkbox from the field. getValue reports the field's name
 * and value only while the box is checked.
 */
package ru.vellanix.proximabox.screens.auth.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.AuthField;
import ru.vellanix.proximabox.model.AuthNameValue;
import ru.vellanix.proximabox.utility.Fonts;

public class AuthCheckView extends AuthView {
    private CheckBox checkBox;

    public AuthCheckView(Context context) {
        super(context);
        init();
    }

    public AuthCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // withoutTitle keeps setContent from showing the title again later, and hiding it here
        // covers the time before setContent runs. The row is also marked as having no input field.
        withoutTitle = true;
        mTitle.setVisibility(GONE);
        setContainInputField(false);
    }

    @Override
    protected void createContentView(AuthField authField) {
        checkBox = new CheckBox(getContext());
        checkBox.setMaxLines(2);
        checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(),R.drawable.auth_check_box));
        checkBox.setPadding((int)getResources().getDimension(R.dimen.auth_checkbox_padding),0,0,0);
        if(authField.getTitle() != null) {
            // The title may hold HTML. Converting it to a plain String keeps only the text and
            // drops any styling.
            checkBox.setText(Html.fromHtml(authField.getTitle()).toString());
        }
        checkBox.setChecked(authField.isChecked());
        Fonts.setFont(checkBox, R.font.roboto_light);
        LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(checkBoxLayoutParams);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.auth_title_size));
        checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.auth_checkbox_text));
        setContentView(checkBox);
    }

    @Override
    protected void setIsError(boolean isError) {

   }

    @Override
    public AuthNameValue getValue() {
        // An unchecked box returns null rather than a pair, so code collecting values must skip
        // nulls. The reported value is the one stored from the field in setContent.
        if(checkBox.isChecked()) {
            return new AuthNameValue(name, value);
        }else {
            return null;
        }
    }
}
