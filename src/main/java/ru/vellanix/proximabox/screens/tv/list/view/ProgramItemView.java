/*
 * Renders a checkable program row by inflating a layout with an image, a time label and a title
 * label, then binding those children with ButterKnife. The time label shares space with the title,
 * so the title is shown behind enough leading spaces to clear the time text. For that reason the
 * raw title is kept in mText, and both the title setters and the time setters rebuild the padded
 * text. The title uses the accent font when the row is checked, selected or focused. Disabling the
 * row dims the image and disables both labels.
 */
package ru.vellanix.proximabox.screens.tv.list.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.widget.FontTextView;

public class ProgramItemView extends LinearLayout implements Checkable {

    private static final float ENABLED_ALPHA = 1f;
    private static final float DISABLED_ALPHA = 0.5f;

    private static final String SPACE = " ";

    private static final int REGULAR_FONT_RES_ID = R.font.roboto_light;
    private static final int ACCENT_FONT_RES_ID = R.font.roboto_medium;

    @BindView(R.id.image) SimpleDraweeView mImage;
    @BindView(R.id.time) FontTextView mTimeView;
    @BindView(R.id.text) FontTextView mTextView;
    @BindDimen(R.dimen.tv_guide_item_image_width) int mImageWidth;
    @BindDimen(R.dimen.tv_guide_item_image_height) int mImageHeight;

    private boolean mIsChecked;
    /**
     * Unpadded title, kept so the padding can be recomputed when the time text changes.
     */
    private CharSequence mText;
    private Typeface mRegularTypeface;
    private Typeface mAccentTypeface;
    private Typeface mCurrentTypeface = null;

    public ProgramItemView(Context context) {
        super(context);
        init();
    }

    public ProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setFocusable(true);

        inflate(getContext(), R.layout.layout_tv_program_item, this);
        // Fills the @BindView and @BindDimen fields through ProgramItemView_ViewBinding. It must
        // follow inflate so the ids exist, and it must precede updateFont, which uses mTextView.
        ButterKnife.bind(this, this);

        mRegularTypeface = ResourcesCompat.getFont(getContext(), REGULAR_FONT_RES_ID);
        mAccentTypeface = ResourcesCompat.getFont(getContext(), ACCENT_FONT_RES_ID);

        updateFont();
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        updateFont();
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateFont();
    }

    public void setText(CharSequence text) {
        mText = text;
        setTextWithSpacing(mText);
    }

    public void setText(int resid) {
        mText = getResources().getText(resid);
        setTextWithSpacing(mText);
    }

    public void setTimeText(String text) {
        mTimeView.setText(text);
        // The padding width depends on the time text, so the stored title is padded again. Before
        // any setText call mText is null, and the title is simply set to null.
        setTextWithSpacing(mText);
    }

    public void setTimeText(int resid) {
        mTimeView.setText(resid);
        setTextWithSpacing(mText);
    }

    @Override
    public void setChecked(final boolean checked) {
        // Only a real change updates the font. toggle also goes through this method.
        if (mIsChecked != checked) {
            mIsChecked = checked;
            updateFont();
        }
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Returns early when nothing changes, so the children are not touched again while a
        // recycled row is rebound with the same state.
        if (enabled == isEnabled()) return;
        super.setEnabled(enabled);
        // Only the image is dimmed (0.5 alpha). The labels only receive the enabled flag.
        mImage.setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
        mTimeView.setEnabled(enabled);
        mTextView.setEnabled(enabled);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setImage(String url) {
        // Program images are requested at the guide item's width and height rather than at a
        // square size.
        if (!TextUtils.isEmpty(url)) {
            url = Utility.configureUrlWithSizes(url, mImageWidth, mImageHeight);
        }
        Utility.setImageFromUrl(mImage, url);
    }

    private void updateFont() {
        // Unlike the menu row, the checked state alone also selects the accent font, so the
        // current program stays highlighted without focus.
        Typeface newTypeface = (mIsChecked || isSelected() || isFocused()) ? mAccentTypeface : mRegularTypeface;
        if (newTypeface != mCurrentTypeface) {
            mCurrentTypeface = newTypeface;
            mTextView.setTypeface(newTypeface);
        }
    }

    // Prefixes the text with enough spaces to leave room for the time label
    private void setTextWithSpacing(CharSequence text) {
        // Padding is skipped when there is no title or no time text; a null or empty title is
        // passed through as it is.
        if (text == null || text.length() == 0 || mTimeView.getText().length() == 0) {
            mTextView.setText(text);
            return;
        }
        // The space count is the time width measured with the time label's paint, divided by one
        // space's width in the title's paint, rounded up, plus two. For example, a 62 px time and
        // a 5 px space give ceil(12.4) + 2 = 15 spaces.
        int spaceCount = (int) Math.ceil(mTimeView.getPaint().measureText(mTimeView.getText().toString()) / mTextView.getPaint().measureText(SPACE)) + 2;
        // The capacity is the exact final length, so the builder never grows.
        final StringBuilder result = new StringBuilder(spaceCount + text.length());
        for (int i = 0; i < spaceCount; i ++) {
            result.append(SPACE);
        }
        result.append(text);
        mTextView.setText(result);
    }

}
