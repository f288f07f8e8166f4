/*
 * Row text view for a vertical list that shows a light font normally and a medium font while
 * selected or focused. init sets layout, text style and both typefaces, then applies the first
 * font. setSelected and onFocusChanged each call the superclass first, so updateFont reads the new
 * state. mCurrentTypeface remembers the applied font, so setTypeface runs only when the choice
 * changes.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ru.vellanix.proximabox.R;

public class VerticalListItemView extends FontTextView {
    private static final int REGULAR_FONT_RES_ID = R.font.roboto_light;
    private static final int ACCENT_FONT_RES_ID = R.font.roboto_medium;
    private Typeface mRegularTypeface;
    private Typeface mAccentTypeface;

    /**
     * Starts null so the first updateFont applies a font.
     */
    private Typeface mCurrentTypeface = null;

    public VerticalListItemView(Context context) {
        super(context);
        init();
    }

    public VerticalListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The row keeps its own selected and focused state instead of copying its parent's, which
        // the font choice and color list depend on.
        setDuplicateParentStateEnabled(false);

        final Resources res = getResources();

        // A color state list, so the text color also follows the selected and focused states.
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.vertical_list_item_text));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.menu_item_text_size));
        setGravity(Gravity.CENTER_VERTICAL);
        setEllipsize(TextUtils.TruncateAt.END);

        mRegularTypeface = ResourcesCompat.getFont(getContext(), REGULAR_FONT_RES_ID);
        mAccentTypeface = ResourcesCompat.getFont(getContext(), ACCENT_FONT_RES_ID);

        updateFont();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateFont();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateFont();
    }

    private void updateFont() {
        final Typeface typeface = (isSelected() || isFocused()) ?
                mAccentTypeface : mRegularTypeface;
        // Identity comparison against the two cached typefaces; repeated state changes that keep
        // the same font skip setTypeface.
        if(typeface != mCurrentTypeface) {
            mCurrentTypeface = typeface;
            setTypeface(typeface);
        }

    }
}
