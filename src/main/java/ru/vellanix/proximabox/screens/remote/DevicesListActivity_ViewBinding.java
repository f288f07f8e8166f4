/*
 * Fills and clears the activity's placeholder and list fields; the one-argument constructor
 * searches the window's decor view, so the content layout must already be set when it runs.
 */
package ru.vellanix.proximabox.screens.remote;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;

public final class DevicesListActivity_ViewBinding implements Unbinder {

    private DevicesListActivity target;

    public DevicesListActivity_ViewBinding(DevicesListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DevicesListActivity_ViewBinding(final DevicesListActivity target, final View source) {
        this.target = target;

        target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholderView'", AppPlaceholderView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.devices_list, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        final DevicesListActivity target = this.target;
        // Clearing twice throws, since the first unbind already set target to null; afterwards
        // both fields are null, so code reading them must check first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPlaceholderView = null;
        target.mListView = null;
    }
}
