/*
 * Fills and clears DeviceView's three child-view fields: the constructor looks each id up under
 * source and casts it to the field's type, and unbind sets the fields back to null.
 */
package ru.vellanix.proximabox.screens.remote;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class DeviceView_ViewBinding implements Unbinder {

    private DeviceView target;

    public DeviceView_ViewBinding(DeviceView target) {
        // The view is its own lookup root here.
        this(target, target);
    }

    public DeviceView_ViewBinding(final DeviceView target, final View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mTextView'", TextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.device_status_icon, "field 'mImageView'", ImageView.class);
        target.mButton = Utils.findRequiredView(source, R.id.button, "field 'mButton'");
    }

    @Override
    public void unbind() {
        final DeviceView target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextView = null;
        target.mImageView = null;
        target.mButton = null;
    }
}
