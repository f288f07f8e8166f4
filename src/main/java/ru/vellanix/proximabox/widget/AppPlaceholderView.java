/*
 * Shows a placeholder made of an image, a title, a subtitle, an optional extra line and an action
 * button, filled from a Placeholder model. The constructor picks a horizontal or vertical layout
 * from XML attributes and binds views with ButterKnife. When the accent color contrasts too weakly
 * with the theme's font color, it puts the image on a black oval with a white tint. bind fills the
 * texts and chooses the button's click handler: the placeholder's own actor first, then a
 * type-based actor, then the caller's listener.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.utility.Compat;

public final class AppPlaceholderView extends FrameLayout {

    /**
     * Contrast ratio as returned by ColorUtils.calculateContrast, which ranges from 1 to 21;
     * ratios below 3 trigger the image background.
     */
    private static final double MIN_CONTRAST = 3.0d;

    @BindView(R.id.placeholder_image)
    protected ImageView mImageView;

    @BindView(R.id.placeholder_title)
    protected TextView mTitleTextView;

    @BindView(R.id.placeholder_subtitle)
    protected TextView mSubtitleTextView;

    @BindView(R.id.placeholder_extra)
    protected TextView mExtraTextView;

    @BindView(R.id.placeholder_button)
    protected Button mButton;

    public AppPlaceholderView(final Context context) {

        super(context);

        init(null);
    }

    public AppPlaceholderView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        init(attrs);
    }

    public AppPlaceholderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init(attrs);
    }

    public AppPlaceholderView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        init(attrs);
    }

    private void init(final AttributeSet attrs) {

        // Horizontal is the default both when no attributes are given, as for views created in
        // code, and when the attribute is absent.
        int layoutResId = R.layout.app_placeholder_view_horizontal;

        if (attrs != null) {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AppPlaceholderView);
            final boolean horizontal = ta.getBoolean(R.styleable.AppPlaceholderView_horizontal, true);
            if (!horizontal) {
                layoutResId = R.layout.app_placeholder_view_vertical;
            }
            // The TypedArray is recycled as soon as the boolean is read, since nothing else from
            // it is needed.
            ta.recycle();
        }

        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);

        ButterKnife.bind(this);

        // Must run after ButterKnife.bind, because it changes mImageView's padding, background and
        // layout params.
        if (shouldShowImageBackground(getContext()) ) {

            final int padding = (int) getResources().getDimension(R.dimen.placeholder_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mImageView.setBackgroundResource(R.drawable.black_oval);

            // Width and height are set to the padded size by changing the layout params directly,
            // which is why requestLayout is called below.
            final int imageSizeOverall = (int) getResources().getDimension(R.dimen.placeholder_image_size_with_padding);
            mImageView.getLayoutParams().width = imageSizeOverall;
            mImageView.getLayoutParams().height = imageSizeOverall;

            // setImageTintList exists only from API 21; older versions use a color filter with the
            // same opaque white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mImageView.setImageTintList(ColorStateList.valueOf(0xffffffff));
            } else {
                mImageView.setColorFilter(0xffffffff);
            }
            mImageView.requestLayout();
        }

        // Visibility of the extra line is fixed once here from the global flag; bind only sets its
        // text when the flag holds.
        mExtraTextView.setVisibility(Placeholder.shouldPrintThrowableMessage() ? VISIBLE : GONE);
    }

    public void bind(final @Nullable Placeholder placeholder, final @Nullable OnClickListener listener) {

        // With no placeholder, the texts and button are cleared but title and subtitle visibility
        // stays as it was, and the image falls back to the image of a default-built Placeholder.
        if (placeholder == null) {
            mTitleTextView.setText(null);
            mSubtitleTextView.setText(null);
            mExtraTextView.setText(null);
            bindButton(null, null);
            mImageView.setImageResource(Placeholder.builder().build().getImageResource());
        } else {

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

            // When the flag is off, the extra text is left alone, in line with the GONE state set
            // in init.
            if (Placeholder.shouldPrintThrowableMessage()) {
                mExtraTextView.setText(placeholder.getExtraText());
            }

            mImageView.setImageResource(placeholder.getImageResource());

            // Without button text there is no button, whatever actor or listener is available.
            if (TextUtils.isEmpty(placeholder.getButtonText())) {
                bindButton(null, null);
            } else {
                // The placeholder's own actor takes priority over both the type-based actors and
                // the caller's listener.
                final Actor actor = placeholder.getActor();
                if (actor != null) {
                    bindButton(placeholder.getButtonText(), actor);
                } else {
                    final @Nullable OnClickListener _listener;
                    final Placeholder.Type type = placeholder.getType();
                    // DEVICES never gets a listener, so its button stays hidden even with text;
                    // AUTH and PIN get actors built from the title and text; other types use the
                    // caller's listener, which may be null and then also hides the button.
                    if (type == Placeholder.Type.DEVICES) {
                        _listener = null;
                    } else if (type == Placeholder.Type.AUTH) {
                        _listener = ActorFactory.createOpenAuthActor(placeholder.getTitle(), placeholder.getText());
                    } else if (type == Placeholder.Type.PIN) {
                        _listener = ActorFactory.createOpenPinActor(placeholder.getTitle(), placeholder.getText());
                    } else {
                        _listener = listener;
                    }
                    if (_listener != null) {
                        bindButton(placeholder.getButtonText(), _listener);
                    } else {
                        bindButton(null, null);
                    }
                }
            }
        }
    }

    //region Private methods
    private void bindButton(final String text, final @Nullable OnClickListener listener) {

        // Shows the button only with non-empty text and a listener; otherwise it hides the button
        // and clears its listener and text.
        if (TextUtils.isEmpty(text) || listener == null) {
            mButton.setVisibility(GONE);
            mButton.setOnClickListener(null);
            mButton.setText(null);
        } else {
            mButton.setVisibility(VISIBLE);
            mButton.setOnClickListener(listener);
            mButton.setText(text);
        }
    }

    private static boolean shouldShowImageBackground(final Context context) {

        final int colorAccent = Compat.getColorFromAttribute(context, R.attr.colorAccent);
        // The font color is white on light themes and black on dark ones, and both are fully
        // opaque, as calculateContrast requires of its second argument.
        final int fontColor = Compat.isLightTheme(context) ? 0xffffffff : 0xff000000;
        final double contrast = ColorUtils.calculateContrast(colorAccent, fontColor);
        // For example, a pure white accent on a light theme gives a ratio of 1.0, below 3, so the
        // oval background is used.
        return contrast < MIN_CONTRAST;
    }
    //endregion

}
