/*
 * Connects the five annotated view fields of AppPlaceholderView to children found by placeholder
 * ids, and nulls them on unbind. Since init binds after inflating either the horizontal or the
 * vertical layout, both layouts must provide all five ids with matching view types.
 */
package ru.vellanix.proximabox.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class AppPlaceholderView_ViewBinding implements Unbinder {

    private AppPlaceholderView target;

    @UiThread
    public AppPlaceholderView_ViewBinding(AppPlaceholderView target) {
        // Uses the view itself as the search root, because AppPlaceholderView inflates its
        // children into itself.
        this(target, target);
    }

    @UiThread
    public AppPlaceholderView_ViewBinding(AppPlaceholderView target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field in its message, if a view is absent or of
        // another type; for example, this happens if placeholder_button were not a Button.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.placeholder_image, "field 'mImageView'", ImageView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.placeholder_title, "field 'mTitleTextView'", TextView.class);
        target.mSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.placeholder_subtitle, "field 'mSubtitleTextView'", TextView.class);
        target.mExtraTextView = Utils.findRequiredViewAsType(source, R.id.placeholder_extra, "field 'mExtraTextView'", TextView.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.placeholder_button, "field 'mButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppPlaceholderView target = this.target;
        // Clearing target first makes a repeated unbind fail fast with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the child views while the placeholder view itself may stay
        // referenced.
        target.mImageView = null;
        target.mTitleTextView = null;
        target.mSubtitleTextView = null;
        target.mExtraTextView = null;
        target.mButton = null;
    }

}
