/*
 * A plain text entry row of the auth form, built like the password row but without masking.
 * createContentView makes a styled edit field, pre-fills it with the field's value when present,
 * and places it under the title. setIsError toggles the error styling. getValue returns the field
 * name with whatever text is in the box.
 */
package ru.vellanix.proximabox.screens.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.AuthField;
import ru.vellanix.proximabox.model.AuthNameValue;
import ru.vellanix.proximabox.utility.Fonts;
import ru.vellanix.proximabox.widget.FontEditText;

public class AuthTextView extends AuthView {

    private EditText editText;

    public AuthTextView(Context context) {
        this(context, null);
    }

    public AuthTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Marks the row as holding an input field, which isContainInputField reports.
        super(context, attrs, defStyleAttr);
        setContainInputField(true);
    }

    @Override
    protected void createContentView(AuthField authField) {
        editText = new FontEditText(getContext());
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackground(getResources().getDrawable(R.drawable.edittext_background));
        editText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.auth_text_color));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.auth_edittext_text_size));
        // The width fills the row, and the height is fixed from a dimension truncated to whole
        // pixels.
        LayoutParams editTextLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.auth_edittext_height));
        editText.setLayoutParams(editTextLayoutParams);
        editText.setPadding((int)getResources().getDimension(R.dimen.auth_edittext_padding),0,(int)getResources().getDimension(R.dimen.auth_edittext_padding),0);
        Fonts.setFont(editText,R.font.roboto_light);
        // A null value leaves the box empty instead of setting text.
        if(authField.getValue() != null) {
            editText.setText(authField.getValue());
        }
        // A unique generated id lets the framework tell this field apart from the edit fields of
        // other rows, since view state is saved per id.
        editText.setId(View.generateViewId());
        setContentView(editText);
    }


    @Override
    protected void setIsError(boolean isError) {
        // Called by the base setError. Both branches set the background and the text color, so
        // repeated calls can switch freely between the two states.
        if (isError) {
            editText.setBackground(getResources().getDrawable(R.drawable.auth_edittext_error_background));
            editText.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.auth_text_error_color));
        }else {
            editText.setBackground(getResources().getDrawable(R.drawable.edittext_background));
            editText.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.auth_text_color));
        }

    }

    @Override
    public AuthNameValue getValue() {
        // The text may be empty but is never null, and it is paired with the name stored from the
        // field.
        return new AuthNameValue(name, editText.getText().toString());
    }
}
