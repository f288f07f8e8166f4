/*
 * Shows a fading header over the player with a position label, a logo image, two left text lines
 * and two right text lines, and keeps its own shown flag apart from view visibility. Setters fill
 * the views; show() then fades the header in only when at least one of them holds content, and
 * hide() fades it out or hides it at once. The length of the right-side text decides where the
 * guideline between the left and right columns sits. The header starts hidden, since construction
 * ends with hide(false).
 */
package ru.vellanix.proximabox.screens.player.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Utility;

public final class PlayerHeaderView extends FrameLayout {

    private static final TimeInterpolator IN_INTERPOLATOR = new DecelerateInterpolator();
    private static final TimeInterpolator OUT_INTERPOLATOR = new AccelerateInterpolator();

    private static final int IN_DURATION = 300;
    private static final int OUT_DURATION = 200;

    private static final float DEFAULT_GUDELINE_RATIO = 0.5f;
    private static final int COMPACT_TEXT_LENGTH = 18;

    @BindView(R.id.position) TextView mPositionTextView;
    @BindDimen(R.dimen.player_header_logo_size) int mLogoSize;
    @BindView(R.id.logo) SimpleDraweeView mLogoView;

    @BindView(R.id.left_line_1) TextView mLeftLine1;
    @BindView(R.id.left_line_2) TextView mLeftLine2;
    @BindView(R.id.right_line_1) TextView mRightLine1;
    @BindView(R.id.right_line_2) TextView mRightLine2;
    @BindView(R.id.guideline) Guideline mGuideline;
    @BindDimen(R.dimen.player_header_guideline_end) int mCompactModeGudeEndMargin;

    /**
     * Flipped when a fade starts, not when it ends, so repeated calls during a fade do nothing.
     */
    private boolean mShown = true;
    /**
     * The sized logo URL, kept so show() can tell whether a logo is set.
     */
    private String mLogoUrl;


    public PlayerHeaderView(Context context) {
        super(context);
        init();
    }

    public PlayerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.player_header_view, null));
        ButterKnife.bind(this);
        hide(false);
    }

    /**
     * Reports the logical flag instead of the view-hierarchy visibility, so a header that is still
     * fading out already counts as hidden.
     */
    @Override
    public boolean isShown() {
        return mShown;
    }

    public void hide(boolean animated) {
        if(animated) {
            if(isShown()) {
                mShown = false;
                // Stops any running fade and resets the queued end action before the new fade
                // starts.
                animate().withEndAction(null).cancel();
                // Visibility switches to INVISIBLE only in the end action, after alpha reaches
                // zero, so the fade-out can be seen.
                animate()
                        .withLayer()
                        .alpha(0f)
                        .setDuration(OUT_DURATION)
                        .setInterpolator(OUT_INTERPOLATOR)
                        .withEndAction(() -> setVisibility(View.INVISIBLE))
                        .start();
            }
        } else {
            mShown = false;
            setAlpha(0f);
            setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        // With nothing to display the header stays hidden; each check reads the text views or the
        // stored logo URL at call time, so setters must run before show().
        if(!hasPositionText() && !hasLogoUrl() && !hasTitleText() && !hasSubtitleText() &&
           !hasDescription1Text() && !hasDescription2Text()) {
            return;
        }

        if(!isShown()) {
            mShown = true;
            animate().withEndAction(null).cancel();
            // Becomes VISIBLE first, then fades in from whatever alpha the cancelled fade left.
            setVisibility(View.VISIBLE);
            animate()
                    .alpha(1f)
                    .setDuration(IN_DURATION)
                    .setInterpolator(IN_INTERPOLATOR)
                    .withEndAction(null)
                    .start();
        }
    }

    private boolean hasPositionText() {
        return mPositionTextView != null && mPositionTextView.length() > 0;
    }

    private boolean hasLogoUrl() {
        return !TextUtils.isEmpty(mLogoUrl);
    }

    private boolean hasTitleText() {
        return mLeftLine1 != null && mLeftLine1.length() > 0;
    }

    private boolean hasSubtitleText() {
        return mLeftLine2 != null && mLeftLine2.length() > 0;
    }

    private boolean hasDescription1Text() {
        return mRightLine1 != null && mRightLine1.length() > 0;
    }

    private boolean hasDescription2Text() {
        return mRightLine2 != null && mRightLine2.length() > 0;
    }

    public void setPositionText(String text) {
        mPositionTextView.setText(text);
        // Null or empty text collapses the label with GONE.
        final int visibility = TextUtils.isEmpty(text) ? View.GONE: View.VISIBLE;
        mPositionTextView.setVisibility(visibility);
    }

    public void setLogoUrl(String logoUrl) {
        // Null stays null; otherwise the logo size is passed as both width and height. An empty
        // result hides the logo view and also makes hasLogoUrl() false.
        String configuredUrl = logoUrl == null ? null :
                Utility.configureUrlWithSizes(logoUrl, mLogoSize, mLogoSize);
        final int visibility = TextUtils.isEmpty(configuredUrl) ? View.GONE: View.VISIBLE;
        mLogoView.setVisibility(visibility);
        mLogoUrl = configuredUrl;
        Utility.setImageFromUrl(mLogoView, configuredUrl);
    }

    public void setTitle(String title) {
        mLeftLine1.setText(title);
    }

    public void setSubtitleText(String subtitle) {
        mLeftLine2.setText(subtitle);
    }

    public void setDescription1Text(String description1) {
        mRightLine1.setText(description1);
        updateGudePosition();
    }

    public void setDescription2Text(String description2) {
        mRightLine2.setText(description2);
        updateGudePosition();
    }

    private void updateGudePosition() {
        // If either right line is longer than 18 characters, the header splits at half its width;
        // otherwise the guideline sits a fixed margin from the end, giving the right column only
        // that room. A 19-character description, for example, switches to the half split. The
        // unused mode is cleared with -1 so that only one setting places the guideline.
        if(mRightLine1.length() > COMPACT_TEXT_LENGTH || mRightLine2.length() > COMPACT_TEXT_LENGTH) {
            mGuideline.setGuidelineEnd(-1);
            mGuideline.setGuidelinePercent(DEFAULT_GUDELINE_RATIO);
        } else {
            mGuideline.setGuidelinePercent(-1f);
            mGuideline.setGuidelineEnd(mCompactModeGudeEndMargin);
        }
    }
}
