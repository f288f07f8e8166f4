/*
 * Inflates an inline dialog layout with a title, a subtitle and two buttons, and offers bind
 * methods that fill them from strings or string resources. Each text view or button is hidden
 * whenever its content is empty, so unused parts take no space. ButterKnife looks up the views
 * right after inflation, so every bind call relies on init having run in the constructor.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.vellanix.proximabox.R;

public final class AppInlineDialogView extends FrameLayout {

    @BindView(android.R.id.text1)
    protected TextView mTitleTextView;

    @BindView(android.R.id.text2)
    protected TextView mSubtitleTextView;

    @BindView(android.R.id.button1)
    protected Button mButton1;

    @BindView(android.R.id.button2)
    protected Button mButton2;

    public AppInlineDialogView(final Context context) {

        super(context);

        init();
    }

    public AppInlineDialogView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public AppInlineDialogView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }

    public AppInlineDialogView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {

        // Attaches the inflated children directly to this FrameLayout; the layout must contain
        // views with the framework ids text1, text2, button1 and button2, or the required bindings
        // fail.
        LayoutInflater.from(getContext()).inflate(R.layout.app_inline_dialog_view, this, true);

        ButterKnife.bind(this);
    }

    public void bindButton1(final @StringRes int textResId, final @Nullable View.OnClickListener listener) {

        // The text is resolved here, so an invalid resource id throws before the button is
        // touched.
        bindButton(mButton1, getResources().getString(textResId), listener);
    }

    public void bindButton2(final @StringRes int textResId, final @Nullable View.OnClickListener listener) {

        bindButton(mButton2, getResources().getString(textResId), listener);
    }

    public void bind(final @StringRes int titleResId, final @StringRes int subtitleResId) {

        final Resources resources = getResources();
        // Both ids are resolved, so neither may be missing; to hide one part, call the String
        // overload with null for it.
        bind(resources.getString(titleResId), resources.getString(subtitleResId));
    }

    public void bind(final @Nullable String title, final @Nullable String subtitle) {

        // Empty and null are treated the same: the view is set GONE and its text cleared, so a
        // reused view keeps no stale text.
        if (TextUtils.isEmpty(title)) {
            mTitleTextView.setVisibility(GONE);
            mTitleTextView.setText(null);
        } else {
            mTitleTextView.setVisibility(VISIBLE);
            mTitleTextView.setText(title);
        }

        if (TextUtils.isEmpty(subtitle)) {
            mSubtitleTextView.setVisibility(GONE);
            mSubtitleTextView.setText(null);
        } else {
            mSubtitleTextView.setVisibility(VISIBLE);
            mSubtitleTextView.setText(subtitle);
        }
    }

    //region Private methods
    private static void bindButton(final Button button, final String text, final @Nullable View.OnClickListener listener) {

        // A button is shown only when it has both text and a listener; for example, text "OK" with
        // a null listener still hides it, so no visible button lacks a handler.
        if (TextUtils.isEmpty(text) || listener == null) {
            button.setVisibility(GONE);
            button.setOnClickListener(null);
            button.setText(null);
        } else {
            button.setVisibility(VISIBLE);
            button.setOnClickListener(listener);
            button.setText(text);
        }
    }
    //endregion
}
