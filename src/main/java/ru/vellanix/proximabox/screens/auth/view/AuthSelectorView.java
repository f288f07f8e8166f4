/*
 * A drop-down row of the auth form. createContentView takes the field's option array, shows it
 * through AuthSpinnerAdapter, and preselects an option. getValue maps the spinner's selected
 * position back into the same array, so the array and the adapter must stay in step.
 */
package ru.vellanix.proximabox.screens.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.AuthField;
import ru.vellanix.proximabox.model.AuthNameValue;
import ru.vellanix.proximabox.model.AuthSelectorOption;

public class AuthSelectorView extends AuthView {
    private Spinner mSpinnerView;
    private AuthSelectorOption[] mOptions;

    public AuthSelectorView(Context context) {
        this(context, null);
    }

    public AuthSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContainInputField(false);
    }

    @Override
    protected void createContentView(AuthField authField) {
        mOptions = authField.getOptions();
        mSpinnerView = new AppCompatSpinner(getContext());
        mSpinnerView.setBackgroundResource(R.drawable.access_point_spinner_background);
        mSpinnerView.setPopupBackgroundResource(R.drawable.access_point_spinner_popup_background);
        AuthSpinnerAdapter adapter = new AuthSpinnerAdapter(mOptions);
        mSpinnerView.setAdapter(adapter);
        // Preselects the first option flagged as selected, or the first option if none is flagged.
        // For example, with flags [false, true, true] the position becomes 1.
        int position = 0;
        for (int i = 0; i < mOptions.length; i++) {
            if(mOptions[i].isSelected()) {
                position = i;
                break;
            }
        }
        mSpinnerView.setSelection(position);
        setContentView(mSpinnerView);
    }

    @Override
    protected void setIsError(boolean isError) {

    }

    @Override
    public AuthNameValue getValue() {
        // String.valueOf turns the chosen option's value into text, whatever its type.
        return new AuthNameValue(name, String.valueOf(mOptions[mSpinnerView.getSelectedItemPosition()].getValue()));
    }
}
