/*
 * Menu entry view that shows one end-aligned, single-line title and reacts to two states. The
 * checked state is kept in mChecked and exposed through the drawable state, which the title
 * follows through its color state list. Selection scales the whole view between 1.0 and 1.2 around
 * the middle of its right edge. It animates when the view has a size and jumps straight to the
 * target before layout.
 */
package ru.vellanix.proximabox.screens.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewDebug;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.animations.AnimationHelper2;
import ru.vellanix.proximabox.widget.FontTextView;

public final class MenuItemView extends FrameLayout implements Checkable {

    private static final float MAX_DELTA = 0.20000005f;
    private static final int IN_DURATION = 200;
    private static final int OUT_DURATION = 200;
    private static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};
    private static final Interpolator IN_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator OUT_INTERPOLATOR = new AccelerateInterpolator();
    private static final AnimationHelper2 ANIMATION_HELPER = new AnimationHelper2(IN_DURATION, OUT_DURATION);

    private static final float MAX_SCALE_FACTOR = 1.2f;
    private static final float MIN_SCALE_FACTOR = 1.f;

    private FontTextView mTextView;
    private boolean mChecked;

    public MenuItemView(Context context) {
        super(context);
        init();
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // This view keeps its own state instead of copying the parent's, while the title below
        // copies this view's state so its colors follow checked and selected.
        setDuplicateParentStateEnabled(false);

        final Resources resources = getResources();
        final Context context = getContext();

        mTextView = new FontTextView(context);
        mTextView.setFontFamily(R.font.roboto_light);
        mTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.vertical_menu_list_item_text));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.menu_item_text_size));
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setSingleLine();
        mTextView.setDuplicateParentStateEnabled(true);
        // The title hugs the end edge and fills the height, and with vertical centering it sits at
        // the right-middle.
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pivot sits at the right edge and the vertical center, so scaling grows the view
        // leftward and evenly up and down while the end-aligned text stays anchored. It is
        // recomputed on every layout because the size can change.
        setPivotX(right - left);
        setPivotY((bottom - top) * .5f);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            // The drawable state is rebuilt only on a real change. Rebuilding calls
            // onCreateDrawableState, which adds the checked flag.
            refreshDrawableState();
        }
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void setSelected(boolean selected) {
        // Both values are computed before super.setSelected, which updates isSelected.
        final boolean changed = selected != isSelected();
        final boolean hasSize = (getHeight() > 0 && getWidth() > 0);
        super.setSelected(selected);
        // This also runs when the view has no size, even if the selection did not change, so a
        // view selected before layout still gets its final scale.
        if (changed || !hasSize) {
            // Cancelling first stops an animation in the opposite direction, so the new one starts
            // from the current scale.
            ViewCompat.animate(this).cancel();
            if (selected) {
                if (hasSize) {
                    // The duration is based on the remaining distance. A view at scale 1.05 passes
                    // 1.2 - 1.05 = 0.15, along with MAX_DELTA.
                    final int duration = ANIMATION_HELPER.getInDuration(MAX_SCALE_FACTOR - getScaleX(), MAX_DELTA);
                    ViewCompat.animate(this).scaleX(MAX_SCALE_FACTOR).scaleY(MAX_SCALE_FACTOR)
                            .setInterpolator(IN_INTERPOLATOR).setDuration(duration).start();
                } else {
                    // Without a size there is nothing visible to animate, so the final scale is
                    // set directly.
                    setScaleX(MAX_SCALE_FACTOR);
                    setScaleY(MAX_SCALE_FACTOR);
                }
            } else {
                if (hasSize) {
                    final int duration = ANIMATION_HELPER.getInDuration(getScaleX() - MIN_SCALE_FACTOR, MAX_DELTA);
                    ViewCompat.animate(this).scaleX(MIN_SCALE_FACTOR).scaleY(MIN_SCALE_FACTOR)
                            .setInterpolator(OUT_INTERPOLATOR).setDuration(duration).start();
                } else {
                    setScaleX(MIN_SCALE_FACTOR);
                    setScaleY(MIN_SCALE_FACTOR);
                }
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (mChecked) {
            // One extra slot is reserved so that mergeDrawableStates has room for the checked
            // flag.
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), CHECKED_STATE);
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void bind(Item item) {
        mTextView.setText(item.getTitle());
    }

    public void unbind() {
        mTextView.setText(null);
    }
}
