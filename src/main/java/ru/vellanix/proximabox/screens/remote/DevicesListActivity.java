/*
 * Lists the devices known to the shared remote endpoint and lets the user click a row, which calls
 * delete on that RemoteDevice. onResume loads the adapter from the endpoint and installs an event
 * listener that keeps it current while the screen is in front; onPause passes null to drop it.
 * Endpoint events may arrive on any thread, so every update goes through updateDevicesList, which
 * applies it on the main thread.
 */
package ru.vellanix.proximabox.screens.remote;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.placeholder.PlaceholderActivity;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteDevice;
import ru.vellanix.proximabox.screens.remote.endpoint.SocketEndpoint;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.widget.AppPlaceholderView;

public final class DevicesListActivity extends PlaceholderActivity {

    @BindView(R.id.placeholder_view)
    protected AppPlaceholderView mPlaceholderView;
    @BindView(R.id.devices_list)
    protected ListView mListView;

    private final DevicesListAdapter mAdapter = new DevicesListAdapter();
    private final AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        // A click outside a valid row is ignored; otherwise delete is called on the device at that
        // adapter position.
        if (position != ListView.INVALID_POSITION) {
            mAdapter.getItem(position).delete();
        }
    };
    private final SocketEndpoint.OnEventListener mOnEndpointEventListener = new SocketEndpoint.OnEventListener() {
        @Override
        public void onNewCode(final String newCode) {
        }

        @Override
        public void onSetDevices(final List<RemoteDevice> devices) {
            updateDevicesList(devices);
        }

        @Override
        public void onAttachDevice(final RemoteDevice device) {
            updateDevicesList(RemoteConnectionManager.getEndpoint().getDevices());
        }

        @Override
        public void onDetachDevice(final String deviceId) {
            updateDevicesList(RemoteConnectionManager.getEndpoint().getDevices());
        }

        @Override
        public void onDeviceSetActive(final RemoteDevice device) {
            updateDevicesList(RemoteConnectionManager.getEndpoint().getDevices());
        }
    };

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticHelper.reportMenu(this, "screen_devices_list", null, null, null, null);
        // Content must be set before binding, or the ids looked up by ButterKnife would not exist
        // yet.
        setContentLayout(R.layout.activity_devices);
        mUnbinder = ButterKnife.bind(this);

        mListView.setDividerHeight(0);
        // The default highlight is replaced by an empty selector; a selected row shows it through
        // DeviceView's button instead.
        mListView.setSelector(R.drawable.empty_selector);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mListView.setScrollingCacheEnabled(false);
        // The placeholder replaces the list whenever the adapter holds zero devices.
        mListView.setEmptyView(mPlaceholderView);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);

        mTitle.setText(getResources().getString(R.string.device_list_activity_title));
        mSubtitle.setText(getResources().getString(R.string.device_list_activity_subtitle));

        mPlaceholderView.bind(Placeholder.createDevices(this), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here catches changes made while the screen was paused and no listener was set.
        mAdapter.setDevices(RemoteConnectionManager.getEndpoint().getDevices());
        RemoteConnectionManager.getEndpoint().setOnEventListener(mOnEndpointEventListener);
    }

    @Override
    protected void onPause() {
        RemoteConnectionManager.getEndpoint().setOnEventListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners and adapter are detached before unbind, which sets mListView to null.
        mListView.setOnItemClickListener(null);
        mListView.setAdapter(null);
        mListView.setOnItemSelectedListener(null);
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroy();
    }

    @Override
    protected void doOnActivityPreDraw() {
        mListView.requestFocus();
    }

    private void updateDevicesList(final List<RemoteDevice> devices) {
        runOnUiThread(() -> mAdapter.setDevices(devices));
    }
}
