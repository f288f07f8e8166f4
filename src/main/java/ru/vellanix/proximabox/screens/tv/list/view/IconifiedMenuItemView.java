/*
 * Builds a focusable horizontal menu row entirely in code, with a square remote image on the left
 * and a single-line label after it. init runs from every constructor, adds both children and loads
 * both fonts before its first updateFont call, so the selection and focus callbacks can rely on
 * those fields. The label switches between the two fonts whenever the row's selected or focused
 * state changes. Images are requested through Utility with a URL sized to the icon.
 */
package ru.vellanix.proximabox.screens.tv.list.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.widget.FontTextView;

public class IconifiedMenuItemView extends LinearLayout {

    private static final int REGULAR_FONT_RES_ID = R.font.roboto_light;
    private static final int ACCENT_FONT_RES_ID = R.font.roboto_medium;

    private int mIconSize;
    private SimpleDraweeView mIcon;
    private FontTextView mTextView;
    private Typeface mRegularTypeface;
    private Typeface mAccentTypeface;
    /**
     * Typeface last applied to the label. It starts as null, so a non-null font chosen by the
     * first updateFont call is always applied.
     */
    private Typeface mCurrentTypeface = null;

    public IconifiedMenuItemView(Context context) {
        super(context);
        init();
    }

    public IconifiedMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconifiedMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setFocusable(true);
        // The row keeps its own drawable state. The label copies the row's state instead (see
        // createTextView), so its color state list follows the row.
        setDuplicateParentStateEnabled(false);

        mIcon = createImageView();
        // getDimension returns pixels as a float and the cast truncates. The same size is used for
        // the layout box and for the image size requested in setImage.
        mIconSize = (int) getResources().getDimension(R.dimen.iconified_menu_item_icon_size);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        iconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = (int) getResources().getDimension(R.dimen.iconified_menu_item_icon_spacing);
        addView(mIcon, iconParams);

        mRegularTypeface = ResourcesCompat.getFont(getContext(), REGULAR_FONT_RES_ID);
        mAccentTypeface = ResourcesCompat.getFont(getContext(), ACCENT_FONT_RES_ID);
        mTextView = createTextView();
        final LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(mTextView, tvParams);

        // Applies the font for the initial state, which is normally regular because a new view is
        // neither selected nor focused.
        updateFont();
    }

    @Override
    public void setSelected(final boolean selected) {
        // super runs first because updateFont reads isSelected(), which must already hold the new
        // value.
        super.setSelected(selected);
        updateFont();
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
        // The framework has already updated isFocused() when this callback runs, so updateFont
        // sees the new focus state.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateFont();
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resid) {
        mTextView.setText(resid);
    }

    public void setImage(String url) {
        // A null or empty URL skips resizing and goes to setImageFromUrl unchanged; the holder's
        // unbind relies on this by passing null.
        if (!TextUtils.isEmpty(url)) {
            url = Utility.configureUrlWithSizes(url, mIconSize, mIconSize);
        }
        Utility.setImageFromUrl(mIcon, url);
    }

    private void updateFont() {
        // Accent wins if either flag is set. For example, a row that is focused but not selected
        // gets the accent font.
        Typeface newFont = (isSelected() || isFocused()) ? mAccentTypeface : mRegularTypeface;
        // Reference comparison against the cached font skips setTypeface calls when the state
        // changes but the font does not, such as going from focused to focused and selected.
        if (newFont != mCurrentTypeface) {
            mCurrentTypeface = newFont;
            mTextView.setTypeface(newFont);
        }
    }

    @NonNull
    private SimpleDraweeView createImageView() {
        return new SimpleDraweeView(getContext());
    }

    @NonNull
    private FontTextView createTextView() {
        final Context context = getContext();
        final FontTextView textView = new FontTextView(context);
        // The label mirrors the row's state, so the vertical_list_item_text color list reacts to
        // the row's focus and selection rather than to its own.
        textView.setDuplicateParentStateEnabled(true);
        final Resources res = getResources();
        textView.setTextColor(ContextCompat.getColorStateList(context, R.color.vertical_list_item_text));
        // The unit is PX because getDimension already returns pixels; the default sp unit would
        // scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.menu_item_text_size));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

}
