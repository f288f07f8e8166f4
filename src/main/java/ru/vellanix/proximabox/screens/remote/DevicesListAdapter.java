/*
 * Backs the devices ListView with its own list of RemoteDevice references, one DeviceView row per
 * entry.
 */
package ru.vellanix.proximabox.screens.remote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.screens.remote.endpoint.RemoteDevice;

@SuppressWarnings("WeakerAccess")
public final class DevicesListAdapter extends BaseAdapter {

    private final ArrayList<RemoteDevice> mData = new ArrayList<>();

    public DevicesListAdapter() {
        super();
    }

    public void setDevices(final List<RemoteDevice> devices) {
        // The list is replaced, not merged: the caller's list is copied into mData, so later
        // changes to it show only after the next call; devices must not be null, and an empty list
        // leaves zero rows.
        mData.clear();
        mData.ensureCapacity(devices.size());
        mData.addAll(devices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RemoteDevice getItem(final int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int i, final View convertView, final ViewGroup parent) {
        DeviceView deviceView;
        if (convertView != null) {
            // Recycled views are taken to be DeviceView, the only row type this adapter makes.
            deviceView = (DeviceView) convertView;
        } else {
            deviceView = new DeviceView(parent.getContext());
        }
        deviceView.bind(mData.get(i));
        return deviceView;
    }
}
