/*
 * Fills the fragment's three annotated view fields from the inflated layout and clears them again
 * on unbind. Each lookup throws if the id is missing or the view has another type, and the field
 * name in the message shows which binding failed.
 */
package ru.vellanix.proximabox.screens.profile;

import android.view.View;

import androidx.leanback.widget.BaseGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;

public final class ProfileFragment_ViewBinding implements Unbinder {
    private ProfileFragment target;

    public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
        this.target = target;

        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", BaseGridView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressView'", ProgressWheel.class);
        target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'mPlaceholderView'", AppPlaceholderView.class);
    }

    @Override
    public void unbind() {
        ProfileFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentView = null;
        target.mProgressView = null;
        target.mPlaceholderView = null;
    }
}
