/*
 * A password entry row of the auth form. createContentView builds a masked edit field styled from
 * resources, pre-fills it with the field's value when there is one, and installs it below the
 * title. setIsError swaps the field's background and text color when the base class applies
 * errors. getValue returns the field name with the current text.
 */
package ru.vellanix.proximabox.screens.auth.view;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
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

public class AuthPassView extends AuthView {

    private EditText editText;

    public AuthPassView(Context context) {
        // The constructors chain to the three-argument one, so the base init and the input-field
        // flag each run once per instance.
        this(context, null);
    }

    public AuthPassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthPassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContainInputField(true);
    }

    @Override
    protected void createContentView(AuthField authField) {
        editText = new FontEditText(getContext());
        // Masking only changes how the characters are drawn; getText still returns what was typed.
        editText.setTransformationMethod(new PasswordTransformationMethod());
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackground(getResources().getDrawable(R.drawable.edittext_background));
        editText.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.auth_text_color));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.auth_edittext_text_size));
        // The width fills the row, and the height is fixed from a dimension truncated to whole
        // pixels.
        LayoutParams editTextLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.auth_edittext_height));
        editText.setLayoutParams(editTextLayoutParams);
        editText.setPadding((int)getResources().getDimension(R.dimen.auth_edittext_padding),0,(int)getResources().getDimension(R.dimen.auth_edittext_padding),0);
        Fonts.setFont(editText,R.font.roboto_light);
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
        // Runs from the base setError after the error lines are added. The false branch restores
        // exactly the styling set in createContentView, so the two places must stay in step.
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
        // The text may be empty but is never null, and it is paired with the name taken from the
        // field.
        return new AuthNameValue(name, editText.getText().toString());
    }
}
