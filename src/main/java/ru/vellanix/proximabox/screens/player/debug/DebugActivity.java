/*
 * Abstract player activity that adds a hidden debug overlay and reports proxy download events and
 * player buffering events to DebugStatisticHelper. ProxyServer calls back through the Listener
 * methods. Each URL is sorted into a playlist or segment event, logged through displayText, and
 * dispatched as a statistic. onCreate creates the proxy before the parent setup runs, then
 * inflates and binds the overlay. onDestroy shuts the proxy down and releases the bindings, after
 * which the view fields are null.
 */
package ru.vellanix.proximabox.screens.player.debug;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.Logger;
import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.screens.player.PlayerActivity;
import ru.vellanix.proximabox.screens.player.debug.proxy.ProxyServer;
import ru.vellanix.proximabox.utility.Utility;

public abstract class DebugActivity extends PlayerActivity implements ProxyServer.Listener {

    private static final boolean PROXY_ENABLED = false;

    @BindView(R.id.debug_log_text)
    protected TextView mLogTextView;
    @BindView(R.id.debug_mac_text)
    protected TextView mMacTextView;
    @BindView(R.id.debug_version_text)
    protected TextView mVersionTextView;
    @BindView(R.id.debug_scroll_view)
    protected ScrollView mScrollView;
    @BindView(R.id.debug_memory_text)
    protected TextView mMemoryTextView;
    @BindView(R.id.debug_layout)
    protected View mDebugLayout;

    /**
     * The proxy is created in onCreate with this activity as its listener, and shutdown() is
     * called from both onFinish and onDestroy.
     */
    private ProxyServer mProxyServer;
    private Unbinder mUnbinder;
    private ActivityManager mActivityManager;
    /**
     * Reused by every updateMemory call, because Debug.getMemoryInfo fills this object in place.
     */
    private final Debug.MemoryInfo mMemoryInfo = new Debug.MemoryInfo();

    @Override
    protected void buildStreamBridge(boolean prepareTimeshift) {
        super.buildStreamBridge(prepareTimeshift);
    }

    /**
     * Writes only to the log under tag PROXYDEBUG and never touches mLogTextView; a null text is
     * logged as the word "null".
     */
    private void displayText(String text) {
        Logger.e("PROXYDEBUG",text == null ? "null" : text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so mProxyServer is already non-null during anything that
        // call triggers.
        mProxyServer = new ProxyServer(this);
        super.onCreate(savedInstanceState);

        // player_content_view must exist once super.onCreate has set the content view, because the
        // overlay is inflated into it.
        ViewGroup rootView = findViewById(R.id.player_content_view);
        setupDebugView(rootView);

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        mProxyServer.shutdown();
    }

    @Override
    protected void onPlayerBufferingStart() {
        super.onPlayerBufferingStart();
        DebugStatisticHelper.dispatchBufferingStart(this);
    }

    @Override
    protected void onPlayerBufferingComplete() {
        super.onPlayerBufferingComplete();
        DebugStatisticHelper.dispatchBufferingFinish(this);
    }

    private void setupDebugView(ViewGroup rootView) {
        // Inflating with a root attaches the overlay, and binding must follow so that the
        // required-view lookups find the new ids; a missing id makes the bind throw.
        getLayoutInflater().inflate(R.layout.player_debug_log_view, rootView);
        mUnbinder = ButterKnife.bind(this);

        // The overlay starts hidden, and while hidden, updateMemory skips its work.
        mDebugLayout.setVisibility(View.GONE);
        mMacTextView.setText("MAC: " + ProximaApplication.getMac());
        mVersionTextView.setText("VER: " + Utility.getPackageVersion(ProximaApplication.getInstance().getPackageName()));
        // With the EDITABLE buffer type, getText() returns an Editable, so later text can be
        // appended in place.
        mLogTextView.setText(null, TextView.BufferType.EDITABLE);
    }

    @Override
    protected void onDestroy() {
        // Bindings are released before super.onDestroy, and the field is nulled afterwards; a
        // second unbind on the same binding throws IllegalStateException.
        mProxyServer.shutdown();
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroy();
    }

    @Override
    public void onStartViaHTTP(String link) {
        // URLs containing "m3u8" or "playlist" count as playlists. For example, ".../index.m3u8"
        // becomes a playlist start, while ".../seg42.ts" or a null link becomes a segment start.
        if (link != null && (link.contains("m3u8") || link.contains("playlist"))) {
            DebugStatisticHelper.dispatchPlaylistStart(this, link);
        } else {
            DebugStatisticHelper.dispatchSegmentStart(this, link);
        }
    }

    @Override
    public void onDownloadViaHTTP(boolean statistic, String url, long size, long time, long throughput) {
        // The statistic flag alone chooses playlist or segment reporting. size is narrowed to int,
        // so sizes above Integer.MAX_VALUE wrap around in the dispatched value.
        if (statistic) {
            displayText(DebugUtility.now() + " F: playlist > " + DebugUtility.trimUrl(url));
            displayText(DebugUtility.now() + " F: playlist > " + "time: " + time + "ms");
            DebugStatisticHelper.dispatchPlaylistFinish(this, url, time, (int) size);
        } else {
            displayText(DebugUtility.now() + " F: " + DebugUtility.trimUrl(url));
            displayText(DebugUtility.now() + " F: " + DebugUtility.formatSize(size) + ", " + "time: " + time + "ms");
            DebugStatisticHelper.dispatchSegmentFinish(this, url, time, (int) size);
        }

    }

    @Override
    public void onDownloadingError(String urlStr, int code, Throwable t, long duration) {
        // The message falls back to "(no message)" when t or both of its messages are null.
        String message = DebugUtility.extractMessage(t);
        displayText(DebugUtility.now() + " E: " + DebugUtility.trimUrl(urlStr) + " > code: " + code + ", " + message + ", " + duration + "ms");
        // The same substring rule as onStartViaHTTP decides between a playlist error and a segment
        // error.
        if (urlStr != null && (urlStr.contains("m3u8") || urlStr.contains("playlist"))) {
            DebugStatisticHelper.dispatchPlaylistError(this, urlStr, duration, code, message);
        } else {
            DebugStatisticHelper.dispatchSegmentError(this, urlStr, duration, code, message);
        }

    }

    protected void updateMemory() {
        // Posted with runOnUiThread so it may be called from any thread, while the view checks and
        // the update run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mMemoryTextView is null after unbind; a hidden overlay skips the memory query.
                if (mMemoryTextView == null || mDebugLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                Debug.getMemoryInfo(mMemoryInfo);
                // dalvikPss is in kB and getLargeMemoryClass is in MB. For example, 51200 kB /
                // 1024 shows as "Memory: 50 / 512MB" on a device with a 512 MB large class.
                mMemoryTextView.setText("Memory: " + (mMemoryInfo.dalvikPss / 1024) + " / " + mActivityManager.getLargeMemoryClass() + "MB");
            }
        });
    }

    protected void clearText() {
        // The field is null after onDestroy unbinds the views.
        if (mLogTextView != null) {
            mLogTextView.setText("");
        }
    }

    /**
     * Segment lists, redirects and proxy exceptions are accepted but ignored here.
     */
    @Override
    public void onSegments(List<String> segments) {
    }

    @Override
    public void onRedirect(String originalUrl) {
    }

    @Override
    public void onException(Throwable throwable) {
    }
}
