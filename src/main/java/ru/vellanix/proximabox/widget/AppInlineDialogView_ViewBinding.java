/*
 * Wires the four annotated fields of AppInlineDialogView to child views found by framework id, and
 * clears them again on unbind. Each lookup is required, so a missing view or a view of the wrong
 * type throws during construction, not later when it is used.
 */
package ru.vellanix.proximabox.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class AppInlineDialogView_ViewBinding implements Unbinder {

    private AppInlineDialogView target;

    @UiThread
    public AppInlineDialogView_ViewBinding(AppInlineDialogView target) {
        // Uses the view itself as the search root, which fits a view that inflates its own
        // children.
        this(target, target);
    }

    @UiThread
    public AppInlineDialogView_ViewBinding(AppInlineDialogView target, View source) {
        this.target = target;

        target.mTitleTextView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTitleTextView'", TextView.class);
        target.mSubtitleTextView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'mSubtitleTextView'", TextView.class);
        target.mButton1 = Utils.findRequiredViewAsType(source, android.R.id.button1, "field 'mButton1'", Button.class);
        target.mButton2 = Utils.findRequiredViewAsType(source, android.R.id.button2, "field 'mButton2'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppInlineDialogView target = this.target;
        // Clearing target first makes a second unbind fail with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTextView = null;
        target.mSubtitleTextView = null;
        target.mButton1 = null;
        target.mButton2 = null;
    }

}
