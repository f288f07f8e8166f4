/*
 * Shows the pairing code and connection status of the shared remote endpoint, with buttons to
 * request a new code and to open DevicesListActivity. onResume reads the endpoint state through
 * refreshUi and installs the event and connection listeners, and onPause passes null to both; the
 * listeners route their work to the main thread. mRefreshLocked ties the refresh click, the
 * delayed re-enable callback, onNewCode and refreshUi together, so the button stays disabled until
 * a code arrives or five seconds pass.
 */
package ru.vellanix.proximabox.screens.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.screens.BlurBehindActivity;
import ru.vellanix.proximabox.screens.home.BaseFragment;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteDevice;
import ru.vellanix.proximabox.screens.remote.endpoint.SocketEndpoint;
import ru.vellanix.proximabox.utility.HorizontalCenterLayoutChangeListener;
import ru.vellanix.proximabox.widget.ProgressWheel;

@SuppressWarnings("WeakerAccess")
public final class RemoteConnectionFragment extends BaseFragment {

    @BindView(R.id.remote_root_view)
    protected View mRootView;
    @BindView(R.id.remote_wait_connection)
    protected View mWaitConnectionView;

    @BindView(R.id.remote_code_text)
    protected TextView mCodeTextView;
    @BindView(R.id.remote_status)
    protected TextView mStatusTextView;
    @BindView(R.id.remote_refresh_code)
    protected Button mRefreshCodeButton;
    @BindView(R.id.show_device_list)
    protected Button mOpenDeviceListButton;
    @BindView(R.id.remote_progress_wheel)
    protected ProgressWheel mProgressWheel;

    /**
     * One instance serves both the root and the waiting view; it is added in onCreateView and
     * removed in onDestroyView.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new HorizontalCenterLayoutChangeListener();

    private final View.OnClickListener mOnRefreshButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Setting the lock first keeps refreshUi from re-enabling the button while the request
            // is out; the callback posted for 5000 ms lifts it if no new code ever arrives.
            mRefreshCodeButton.setEnabled(false);
            mRefreshLocked = true;
            mRefreshCodeButton.postDelayed(mSetEnabledRefreshButtonCallback, 5000L);
            RemoteConnectionManager.getEndpoint().requestCode();
        }
    };
    private final View.OnClickListener mOnDeviceListButtonClickListener = view -> {
        final RenderScript rs = RenderScript.create(getActivity());
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Intent activityIntent = new Intent(getActivity(), DevicesListActivity.class);
        // The extras come from BlurBehindActivity.capture on the current activity, for the next
        // screen to use.
        activityIntent.putExtras(BlurBehindActivity.capture(getActivity()));
        startActivity(activityIntent);
        blur.destroy();
        rs.destroy();
    };

    private final SocketEndpoint.OnEventListener mOnEndpointEventListener = new SocketEndpoint.OnEventListener() {

        @Override
        public void onNewCode(final String newCode) {
            // getActivity is null once the fragment is detached, and the code is then dropped.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A code has arrived, so the pending timeout is cancelled and the lock
                        // lifted right away.
                        mRefreshCodeButton.removeCallbacks(mSetEnabledRefreshButtonCallback);
                        mRefreshLocked = false;
                        mRefreshCodeButton.setEnabled(true);
                        showCode(newCode, true);
                    }
                });
            }
        }

        // Device events ignore their arguments: refreshUi re-reads the whole state from the
        // endpoint.
        @Override
        public void onSetDevices(final List<RemoteDevice> devices) {
            refreshUiOnUiThread();
        }

        @Override
        public void onAttachDevice(final RemoteDevice device) {
            refreshUiOnUiThread();
        }

        @Override
        public void onDetachDevice(final String deviceId) {
            refreshUiOnUiThread();
        }

        @Override
        public void onDeviceSetActive(final RemoteDevice device) {
            refreshUiOnUiThread();
        }
    };

    private final Runnable mSetEnabledRefreshButtonCallback = new Runnable() {
        @Override
        public void run() {
            mRefreshLocked = false;
            // This can run after onDestroyView, when unbind has set the button to null, so it is
            // checked; the lock is cleared either way.
            if (mRefreshCodeButton != null) {
                mRefreshCodeButton.setEnabled(true);
            }
        }
    };

    private final SocketEndpoint.OnConnectionStateListener mOnConnectionStateListener = new SocketEndpoint.OnConnectionStateListener() {
        @Override
        public void onConnected() {
            refreshUiOnUiThread();
        }

        @Override
        public void onDisconnected() {
            refreshUiOnUiThread();
        }
    };

    private Unbinder mUnbinder;

    /**
     * True from a refresh click until onNewCode or the five-second callback; refreshUi keeps the
     * button disabled while set.
     */
    private boolean mRefreshLocked;

    public RemoteConnectionFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment system, not here.
        final View view = inflater.inflate(R.layout.remote_connections_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mRefreshCodeButton.setOnClickListener(mOnRefreshButtonClickListener);
        mOpenDeviceListButton.setOnClickListener(mOnDeviceListButtonClickListener);
        mRootView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        mWaitConnectionView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners come off before unbind, which nulls the view fields.
        mRootView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mWaitConnectionView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is read first, covering any change missed while paused, and only then are
        // listeners installed.
        refreshUi();
        RemoteConnectionManager.getEndpoint().setOnEventListener(mOnEndpointEventListener);
        RemoteConnectionManager.getEndpoint().setOnConnectionStateListener(mOnConnectionStateListener);
    }

    @Override
    public void onPause() {
        RemoteConnectionManager.getEndpoint().setOnEventListener(null);
        RemoteConnectionManager.getEndpoint().setOnConnectionStateListener(null);
        super.onPause();
    }

    private void refreshUi() {
        // The guard lets late calls after onDestroyView return without touching null views.
        if (mRootView == null || mWaitConnectionView == null || mStatusTextView == null) {
            return;
        }
        final boolean isConnected = RemoteConnectionManager.getEndpoint().isConnected();
        // Connected and locked gives a disabled button, connected and unlocked an enabled one, and
        // disconnected always disables it.
        mRefreshCodeButton.setEnabled(isConnected && !mRefreshLocked);
        mWaitConnectionView.setVisibility(isConnected ? View.INVISIBLE : View.VISIBLE);

        if (isConnected) {
            mProgressWheel.stopSpinning();
        } else {
            mProgressWheel.spin();
        }

        if (isConnected) {
            final String code = RemoteConnectionManager.getEndpoint().getCode();
            showCode(code, false);
            // With no code yet, dashes are shown now and one is requested; onNewCode later shows
            // it with the flip animation.
            if (code == null) {
                RemoteConnectionManager.getEndpoint().requestCode();
            }
            final List<RemoteDevice> devices = RemoteConnectionManager.getEndpoint().getDevices();
            boolean hasActiveDevices = false;
            // Any active device counts: one inactive and one active device set hasActiveDevices
            // and show remote_connected, while an empty list shows remote_no_connections.
            for (final RemoteDevice device : devices) {
                if (device.isActive()) {
                    hasActiveDevices = true;
                }
            }
            Log.d("SocketEndpoint", TextUtils.join(", ", devices));
            if (hasActiveDevices) {
                mStatusTextView.setText(R.string.remote_connected);
            } else {
                mStatusTextView.setText(R.string.remote_no_connections);
            }
        } else {
            mStatusTextView.setText(R.string.remote_no_connections);
        }
    }

    private void showCode(final String code, final boolean animate) {
        // Cancelling first stops an earlier flip from finishing on top of this one.
        mCodeTextView.animate()
                .cancel();
        if (animate) {
            // The text turns to 90 degrees around X while fading to 0.2 alpha; at the end the new
            // text is set, the view jumps to -90 and turns back to 0 at full alpha, so it flips in
            // from the other side.
            mCodeTextView.animate()
                    .rotationX(90f)
                    .alpha(0.2f)
                    .withLayer()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            super.onAnimationEnd(animation);
                            mCodeTextView.setRotationX(-90.0f);
                            if (TextUtils.isEmpty(code)) {
                                mCodeTextView.setText("-------");
                            } else {
                                mCodeTextView.setText(code);
                            }
                            // The listener is cleared for this second turn, since a
                            // ViewPropertyAnimator keeps its listener across animations and this
                            // end handler would otherwise run again.
                            mCodeTextView.animate()
                                    .withLayer()
                                    .rotationX(0.0f)
                                    .alpha(1.0f)
                                    .setListener(null)
                                    .start();
                        }
                    })
                    .start();
        } else {
            if (TextUtils.isEmpty(code)) {
                mCodeTextView.setText("-------");
            } else {
                mCodeTextView.setText(code);
            }
            // Rotation and alpha are reset, in case a cancelled flip left the view part way.
            mCodeTextView.setRotationX(0f);
            mCodeTextView.setAlpha(1.0f);
        }
    }

    private void refreshUiOnUiThread() {
        // Drops the refresh when the fragment has no activity; otherwise posts refreshUi to the
        // main thread, where its own null checks still apply.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> refreshUi());
        }
    }
}
