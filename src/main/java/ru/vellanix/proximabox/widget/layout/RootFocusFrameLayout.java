/*
 * A frame layout that answers focus searches itself. Instead of deferring to its parent, it asks
 * FocusFinder for the next focusable view in the given direction among its own descendants, so
 * focus moves stay inside this layout. FocusFinder returns null when nothing in that direction
 * qualifies.
 */
package ru.vellanix.proximabox.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.widget.FrameLayout;

public class RootFocusFrameLayout extends FrameLayout {
    public RootFocusFrameLayout(Context context) {
        super(context);
    }

    public RootFocusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootFocusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RootFocusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return FocusFinder.getInstance().findNextFocus(this, focused, direction);
    }
}
