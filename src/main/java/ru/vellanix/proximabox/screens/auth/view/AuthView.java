/*
 * Base row for the auth form: a vertical layout whose child 0 is a title, child 1 the subclass's
 * content view, and any later children error lines. setContent sets the order of work: the
 * subclass builds its content and installs it through setContentView, then the field's name and
 * value are stored, errors are applied, and the title is shown or hidden. focusSearch adds a rule
 * for moving focus inside a row when an explicit next-focus id is set.
 */
package ru.vellanix.proximabox.screens.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.AuthField;
import ru.vellanix.proximabox.model.AuthNameValue;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.Fonts;

public abstract class AuthView extends LinearLayout {
    protected TextView mTitle;
    /**
     * Becomes true once content sits at index 1. setContentView and setError rely on it to know
     * where the content ends and the errors start.
     */
    private boolean contentSetted;
    private boolean containInputField;
    /**
     * When true, setContent keeps the title hidden even if the field has one.
     */
    protected boolean withoutTitle;
    protected String name;
    /**
     * The name and value are copied from the field in setContent, and subclasses report them in
     * getValue.
     */
    protected String value;


    public AuthView(Context context) {
        super(context);
        init();
    }

    public AuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mTitle = new TextView(getContext());
        mTitle.setTextColor(Common.getColorFromAttribute(getContext(), android.R.attr.textColorPrimary));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.auth_title_size));
        mTitle.setPadding((int) getResources().getDimension(R.dimen.auth_title_padding_horizontal), 0, 0, (int) getResources().getDimension(R.dimen.auth_title_padding_vertical));
        Fonts.setFont(mTitle, R.font.roboto_light);
        // The title is added first, so it always stays at index 0.
        addView(mTitle);
        setId(View.generateViewId());
    }

    public void setContent(AuthField authField) {
        // Content is created first, so that setError below sees contentSetted and keeps the
        // content view while it clears old errors.
        createContentView(authField);
        if(authField != null) {
            name = authField.getName();
            value = authField.getValue();
            setError(authField.getError());
            // The title shows only when the field has one and the subclass has not opted out;
            // otherwise it is collapsed with GONE.
            if ((authField.getTitle() != null) && (!withoutTitle)) {
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(authField.getTitle());
            } else {
                mTitle.setVisibility(GONE);
            }
        }
    }

    protected abstract void createContentView(AuthField authField);

    public abstract AuthNameValue getValue();

    public void setContentView(View contentView) {
        // On replacement the old content at index 1 is removed first, so a second call does not
        // stack content views.
        if (contentSetted) {
            removeViewAt(1);
        }
        addView(contentView, 1);
        contentSetted = true;
    }

    protected void setError(String[] errors) {
        // Error lines begin after the title and, if present, the content: at index 2 with content,
        // or 1 without. For example, content plus two old errors gives 4 children; the loop
        // removes indices 3 and 2, and the new errors are then appended.
        int firstErrorIndex = contentSetted ? 2 : 1;
        if (getChildCount() > firstErrorIndex) {
            // Removing from the end keeps the lower indices valid while deleting.
            for (int i = getChildCount() - 1; i >= firstErrorIndex; i--) {
                removeViewAt(i);
            }
        }
        // A null array and an empty array both mean no error.
        boolean isError = (errors != null) && (errors.length > 0);
        if (isError) {
            for (int i = 0; i < errors.length; i++) {
                View textView = generateErrorView(errors[i],i);
                addView(textView);
            }
        }
        if (isError) {
            // The title takes the error color, and the default color is restored otherwise, so
            // clearing errors undoes the highlight.
            mTitle.setTextColor(getResources().getColor(R.color.auth_error));
        } else {
            mTitle.setTextColor(Common.getColorFromAttribute(getContext(), android.R.attr.textColorPrimary));
        }
        // Subclasses style their own content last, and that content must already exist, which
        // setContent ensures by building it first.
        setIsError(isError);
    }

    private View generateErrorView(String error, int index) {
        TextView textView = new TextView(getContext());
        textView.setSingleLine();
        textView.setLines(1);
        textView.setTextColor(getResources().getColor(R.color.auth_error));
        textView.setPadding(
                (int) getResources().getDimension(R.dimen.auth_error_padding),
                index == 0 ? (int) getResources().getDimension(R.dimen.auth_content_error_padding) : 0,
                0,
                0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.auth_error_text_size));
        Fonts.setFont(textView, R.font.roboto_light);
        textView.setText(error);
        return textView;
    }

    protected abstract void setIsError(boolean isError);

    @Override
    public View focusSearch(View focused, int direction) {
        // -1 means no next-focus id is set for this direction.
        int resId = -1;
        if (direction == FOCUS_UP && getNextFocusUpId() != -1) {
            resId = getNextFocusUpId();
        } else if (direction == FOCUS_DOWN && getNextFocusDownId() != -1) {
            resId = getNextFocusDownId();
        } else if (direction == FOCUS_LEFT && getNextFocusLeftId() != -1) {
            resId = getNextFocusLeftId();
        } else if (direction == FOCUS_RIGHT && getNextFocusRightId() != -1) {
            resId = getNextFocusRightId();
        }
        if (resId == -1) {
            return super.focusSearch(focused, direction);
        }

        FocusFinder ff = FocusFinder.getInstance();
        // With an explicit target id, focus first moves among the focusable views inside this row,
        // starting from the focused one.
        View v = ff.findNextFocus(this, focused, direction);
        if (v != null) {
            return v;
        }
        // If nothing inside the row fits and the target is the row itself, returning null keeps
        // focus where it is. Otherwise the search continues in the parent, starting from this row.
        return resId == getId() ? null : getParent().focusSearch(this, direction);
    }

    public boolean isContainInputField() {
        return containInputField;
    }

    protected void setContainInputField(boolean containInputField) {
        this.containInputField = containInputField;
    }
}
