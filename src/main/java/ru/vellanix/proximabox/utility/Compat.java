/*
 * Theme-attribute helpers. resolveAttributeId resolves an attribute in the context's theme, and
 * the color methods turn the resolved value into a color, either by loading the referenced color
 * resource or by taking the inline value. The class also reads the isLightTheme flag and tints a
 * TextView's text through its paint.
 */
package ru.vellanix.proximabox.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import ru.vellanix.proximabox.R;

public final class Compat {

    private Compat() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static TypedValue resolveAttributeId(Context context, @AttrRes int attrRes) {
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        // Passing true follows references to their final value; the result is null when the theme
        // lacks the attribute.
        return theme.resolveAttribute(attrRes, value, true) ? value : null;
    }

    public static void setTextColorFromAttribute(TextView textView, @AttrRes int attrRes) {
        TypedValue value = resolveAttributeId(textView.getContext(), attrRes);
        if (value == null) {
            throw new Resources.NotFoundException("Unable to find attribute #0x" + Integer.toHexString(attrRes));
        }
        // A non-zero resourceId means the attribute points to a color resource, which is loaded as
        // a state list so that state-dependent colors keep working; otherwise data holds a literal
        // ARGB color.
        if (value.resourceId != 0) {
            setTextColor(textView, value.resourceId);
        } else {
            textView.setTextColor(ColorStateList.valueOf(value.data));
        }
    }

    public static void setTextColor(TextView textView, @ColorRes int colorRes) {
        ColorStateList stateList = ContextCompat.getColorStateList(textView.getContext(), colorRes);
        // A null state list leaves the current text color unchanged.
        if (stateList != null) {
            textView.setTextColor(stateList);
        }
    }

    public static int getColorFromAttribute(Context context, @AttrRes int attrRes) {
        TypedValue value = resolveAttributeId(context, attrRes);
        // A missing attribute throws instead of falling back to a default color.
        if (value == null) {
            throw new Resources.NotFoundException("Unable to find attribute #0x" + Integer.toHexString(attrRes));
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        } else {
            return value.data;
        }
    }

    public static boolean isLightTheme(Context context) {
        TypedValue value = new TypedValue();
        // False when the attribute is absent; a resolved boolean attribute holds non-zero data
        // when true.
        return (context.getTheme().resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0);
    }

    public static void tintTextView(TextView textView, ColorStateList csl) {
        TextPaint paint = textView.getPaint();
        if (csl == null) {
            paint.setColorFilter(null);
        } else {
            // Only the list's default color is used, so colors for specific states are ignored;
            // SRC_ATOP recolors the glyph pixels and keeps their alpha.
            paint.setColorFilter(new PorterDuffColorFilter(csl.getDefaultColor(), PorterDuff.Mode.SRC_ATOP));
        }
        // The view is invalidated because changing its paint does not redraw it by itself.
        textView.invalidate();
    }

}
