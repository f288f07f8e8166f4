/*
 * Binds the activity's view fields by looking up each id in a source view, failing with the
 * field's name if a view is missing or of the wrong type, and nulls them all on unbind.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class AgeLimitSelectorActivity_ViewBinding implements Unbinder {

    private AgeLimitSelectorActivity target;

    public AgeLimitSelectorActivity_ViewBinding(AgeLimitSelectorActivity target) {
        // The one-argument form searches the whole window from its decor view.
        this(target, target.getWindow().getDecorView());
    }

    public AgeLimitSelectorActivity_ViewBinding(AgeLimitSelectorActivity target, View source) {
        this.target = target;

        target.mDialogLayout = Utils.findRequiredView(source, R.id.dialog_layout, "field 'mDialogLayout'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mError = Utils.findRequiredViewAsType(source, R.id.error, "field 'mError'", TextView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RecyclerView.class);
        target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    }

    @Override
    public void unbind() {
        AgeLimitSelectorActivity target = this.target;
        // A second unbind throws, so each binding may be unbound only once; the activity does this
        // once in onDestroyView and then drops its Unbinder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDialogLayout = null;
        target.mTitle = null;
        target.mError = null;
        target.mContentView = null;
        target.mProgress = null;
    }
}
