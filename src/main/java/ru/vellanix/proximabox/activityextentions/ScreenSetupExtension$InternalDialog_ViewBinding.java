/*
 * Fills and clears the mInputText field of ScreenSetupExtension.InternalDialog. The one-argument
 * constructor searches the dialog window's decor view, so setContentView must run first, as init
 * does before ButterKnife.bind; a missing view or a wrong type throws. unbind nulls the field, and
 * a second unbind throws IllegalStateException.
 */
package ru.vellanix.proximabox.activityextentions;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.NumbersView;

public final class ScreenSetupExtension$InternalDialog_ViewBinding implements Unbinder {

    private ScreenSetupExtension.InternalDialog target;

    public ScreenSetupExtension$InternalDialog_ViewBinding(final ScreenSetupExtension.InternalDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScreenSetupExtension$InternalDialog_ViewBinding(
            final ScreenSetupExtension.InternalDialog target,
            final View source) {
        this.target = target;

        target.mInputText = Utils.findRequiredViewAsType(source, R.id.selector_text_input, "field 'mInputText'", NumbersView.class);
    }

    @Override
    public void unbind() {
        ScreenSetupExtension.InternalDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInputText = null;
    }
}
