/*
 * Builds and reuses the key views for an on-screen keyboard. Regular character keys come from a
 * pool of recycled AppCompatButtons, while backspace and space each have a single recycled-view
 * slot. Sizes, text size and typeface are read from resources once in the constructor. Colors,
 * tint and background can be changed later through setters, which set mNeedSetParams so that every
 * view handed out afterwards is fully restyled. Freshly created views are always styled, and
 * recycled ones are returned unchanged until a setter has run.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pools;
import androidx.core.widget.ImageViewCompat;

import ru.vellanix.proximabox.R;

final class KeyViewFactory {

    private final Context mContext;
    /**
     * Keeps at most 40 released views, and release returns false once the pool is full; releasing
     * a view that is already in the pool throws IllegalStateException.
     */
    private final Pools.Pool<View> mRegularViewPool = new Pools.SimplePool<>(40);
    /**
     * createBackspaceKeyView reads this slot without clearing it, so it keeps returning this same
     * view until a different one is recycled.
     */
    private View mRecycledBackspaceKeyView;
    private View mRecycledSpaceKeyView;
    /**
     * Set by every style setter and never cleared in this class, so after the first setter call
     * every view handed out, pooled or recycled, is restyled.
     */
    private boolean mNeedSetParams;

    private final int mRegularKeyMinWidth;
    private final int mRegularKeyMinHeight;
    private final float mRegularKeyTextSize;
    private final Typeface mRegularKeyTypeface;
    /**
     * White until setRegularKeyTextColorList replaces it.
     */
    private ColorStateList mRegularKeyTextColor = ColorStateList.valueOf(Color.WHITE);
    /**
     * A drawable resource id; 0 until set, and setBackgroundResource(0) removes the background.
     */
    private int mRegularKeyBackground;

    private final int mSpecialKeyMinWidth;
    private final int mSpecialKeyMinHeight;
    private ColorStateList mSpecialKeyTintList;

    /**
     * Dimensions come back in pixels; widths and heights are truncated to int, while text size
     * stays a float to be applied with COMPLEX_UNIT_PX.
     */
    KeyViewFactory(Context context) {
        mContext = context;
        Resources res = mContext.getResources();
        mRegularKeyMinWidth = (int) res.getDimension(R.dimen.multiline_keyboard_key_min_width);
        mRegularKeyMinHeight = (int) res.getDimension(R.dimen.multiline_keyboard_key_min_height);
        mRegularKeyTextSize = res.getDimension(R.dimen.multiline_keyboard_key_text_size);
        mRegularKeyTypeface = ResourcesCompat.getFont(context, R.font.roboto_regular);
        mSpecialKeyMinWidth = (int) res.getDimension(R.dimen.multiline_keyboard_special_key_min_width);
        mSpecialKeyMinHeight = (int) res.getDimension(R.dimen.multiline_keyboard_special_key_min_height);
    }

    void recycleRegularKeyView(View view) {
        mRegularViewPool.release(view);
    }

    void recycleBackspaceKeyView(View view) {
        mRecycledBackspaceKeyView = view;
    }

    void recycleSpaceKeyView(View view) {
        mRecycledSpaceKeyView = view;
    }

    void setRegularKeyTextColorList(ColorStateList colorList) {
        mRegularKeyTextColor = colorList;
        mNeedSetParams = true;
    }

    void setRegularKeyBackground(int resId) {
        mRegularKeyBackground = resId;
        mNeedSetParams = true;
    }

    void setSpecialKeyTintList(ColorStateList colorList) {
        mSpecialKeyTintList = colorList;
        mNeedSetParams = true;
    }

    /**
     * Reuses a pooled view when one is available; the cast requires every view recycled here to be
     * an AppCompatButton.
     */
    TextView createRegularKeyView() {
        boolean mustSetParams = mNeedSetParams;

        AppCompatButton v = (AppCompatButton) mRegularViewPool.acquire();
        if (v == null) {
            v = new AppCompatButton(mContext);
            mustSetParams = true;
        }

        // A new view always gets full styling, and a pooled view gets it only after a setter has
        // flagged a change.
        if (mustSetParams) {
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setPadding(0, 0, 0, 0);
            // Both setMinWidth and setMinimumWidth are set because the TextView minimum and the
            // View minimum are separate values and both limit the measured size; the same applies
            // to the height pair below.
            v.setMinWidth(mRegularKeyMinWidth);
            v.setMinimumWidth(mRegularKeyMinWidth);
            v.setMinHeight(mRegularKeyMinHeight);
            v.setMinimumHeight(mRegularKeyMinHeight);
            // getDimension already returned pixels, so PX units keep the size from being scaled a
            // second time.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRegularKeyTextSize);
            v.setAllCaps(false);
            v.setFocusableInTouchMode(true);
            v.setTextColor(mRegularKeyTextColor);
            v.setTypeface(mRegularKeyTypeface);
            v.setBackgroundResource(mRegularKeyBackground);
        }

        return v;
    }

    View createBackspaceKeyView() {
        boolean mustSetParams = mNeedSetParams;

        // The cast requires the recycled view to be an AppCompatImageButton.
        AppCompatImageButton v = (AppCompatImageButton) mRecycledBackspaceKeyView;
        if (v == null) {
            // EndGravityImageButton draws the icon at the right edge, centered vertically.
            v = new EndGravityImageButton(mContext);
            mustSetParams = true;
        }

        if (mustSetParams) {
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setPadding(0, 0, 0, 0);
            v.setMinimumWidth(mSpecialKeyMinWidth);
            v.setMinimumHeight(mSpecialKeyMinHeight);
            v.setFocusableInTouchMode(true);
            ImageViewCompat.setImageTintList(v, mSpecialKeyTintList);
            v.setImageResource(R.drawable.ic_multiline_keyboard_backspace_key);
            // 0 removes any background, leaving only the tinted icon.
            v.setBackgroundResource(0);
        }

        return v;
    }

    View createSpaceKeyView() {

        boolean mustSetParams = mNeedSetParams;

        // Same flow as backspace but with the space icon; this slot is also read without being
        // cleared.
        AppCompatImageButton v = (AppCompatImageButton) mRecycledSpaceKeyView;
        if (v == null) {
            v = new EndGravityImageButton(mContext);
            mustSetParams = true;
        }

        if (mustSetParams) {
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setPadding(0, 0, 0, 0);
            v.setMinimumWidth(mSpecialKeyMinWidth);
            v.setMinimumHeight(mSpecialKeyMinHeight);
            v.setFocusableInTouchMode(true);
            ImageViewCompat.setImageTintList(v, mSpecialKeyTintList);
            v.setImageResource(R.drawable.ic_multiline_keyboard_space_key);
            v.setBackgroundResource(0);
        }

        return v;
    }
}
