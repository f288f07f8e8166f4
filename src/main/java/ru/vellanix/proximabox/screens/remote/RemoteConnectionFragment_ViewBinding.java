/*
 * Fills and clears the seven view fields of RemoteConnectionFragment. There is only a two-argument
 * constructor; source is the view that onCreateView inflates.
 */
package ru.vellanix.proximabox.screens.remote;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.ProgressWheel;

public final class RemoteConnectionFragment_ViewBinding implements Unbinder {

    private RemoteConnectionFragment target;

    public RemoteConnectionFragment_ViewBinding(final RemoteConnectionFragment target, final View source) {
        this.target = target;

        // Each id is looked up under source; plain views use findRequiredView, the rest are cast
        // to their field's type, and the quoted field name labels any failure.
        target.mRootView = Utils.findRequiredView(source, R.id.remote_root_view, "field 'mRootView'");
        target.mCodeTextView = Utils.findRequiredViewAsType(source, R.id.remote_code_text, "field 'mCodeTextView'", TextView.class);
        target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.remote_status, "field 'mStatusTextView'", TextView.class);
        target.mRefreshCodeButton = Utils.findRequiredViewAsType(source, R.id.remote_refresh_code, "field 'mRefreshCodeButton'", Button.class);
        target.mOpenDeviceListButton = Utils.findRequiredViewAsType(source, R.id.show_device_list, "field 'mOpenDeviceListButton'", Button.class);
        target.mWaitConnectionView = Utils.findRequiredView(source, R.id.remote_wait_connection, "field 'mWaitConnectionView'");
        target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.remote_progress_wheel, "field 'mProgressWheel'", ProgressWheel.class);
    }

    @Override
    public void unbind() {
        final RemoteConnectionFragment target = this.target;
        // A second unbind throws, since target is already null; after the first, every view field
        // is null, which is why refreshUi and the delayed callback check for null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
        target.mCodeTextView = null;
        target.mStatusTextView = null;
        target.mRefreshCodeButton = null;
        target.mOpenDeviceListButton = null;
        target.mWaitConnectionView = null;
        target.mProgressWheel = null;
    }
}
