/*
 * Shows a placeholder as a horizontal row of a tinted image, a title and a subtitle. init inflates
 * the row, binds the views and builds one color state list. bind copies a Placeholder into the
 * views and hands its image resource to setImageResource, which tints the drawable with that list.
 */
package ru.vellanix.proximabox.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.utility.Common;

public final class InlinePlaceholderView extends LinearLayout {

    @BindView(R.id.placeholder_image)
    protected ImageView mImageView;
    @BindView(R.id.placeholder_title)
    protected TextView mTitleTextView;
    @BindView(R.id.placeholder_subtitle)
    protected TextView mSubtitleTextView;

    /**
     * Built once in init and used for every image set afterwards.
     */
    private ColorStateList mColorStateList;

    public InlinePlaceholderView(Context context) {
        super(context);
        init();
    }

    public InlinePlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InlinePlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InlinePlaceholderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Attaches the inflated children straight to this layout before binding looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.inline_placeholder_view, this, true);
        ButterKnife.bind(this);

        // Entries are matched in order and the first match wins. The empty set matches any state,
        // so it must stay last.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_activated, android.R.attr.state_pressed},
                new int[]{}
        };
        final int colorActive = Common.getColorFromAttribute(getContext(), R.attr.colorAccent);
        final int colorInactive = Common.getColorFromAttribute(getContext(), android.R.attr.textColorPrimary);
        // Colors line up with the state sets: accent when activated, primary text color otherwise.
        final int[] colors = new int[]{colorActive, colorActive, colorInactive};
        mColorStateList = new ColorStateList(states, colors);
    }

    public void bind(@Nullable Placeholder placeholder) {
        // A null placeholder clears both texts but leaves their visibility as it was, and shows
        // the image of a default-built Placeholder.
        if (placeholder == null) {
            mTitleTextView.setText(null);
            mSubtitleTextView.setText(null);
            setImageResource(Placeholder.builder().build().getImageResource());
        } else {
            // Null or empty texts hide their view so the row closes up. Non-empty texts make the
            // view visible again, since an earlier bind may have hidden it.
            if (TextUtils.isEmpty(placeholder.getTitle())) {
                mTitleTextView.setVisibility(GONE);
                mTitleTextView.setText(null);
            } else {
                mTitleTextView.setVisibility(VISIBLE);
                mTitleTextView.setText(placeholder.getTitle());
            }
            if (TextUtils.isEmpty(placeholder.getText())) {
                mSubtitleTextView.setVisibility(GONE);
                mSubtitleTextView.setText(null);
            } else {
                mSubtitleTextView.setVisibility(VISIBLE);
                mSubtitleTextView.setText(placeholder.getText());
            }
            setImageResource(placeholder.getImageResource());
        }
    }

    private void setImageResource(int resId) {
        // 0 clears the image instead of failing the resource lookup.
        if (resId == 0) {
            mImageView.setImageBitmap(null);
        } else {
            // Wrapping lets the tint list apply on older API levels as well.
            final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), resId));
            DrawableCompat.setTintList(drawable, mColorStateList);
            mImageView.setImageDrawable(drawable);
        }
    }
}
