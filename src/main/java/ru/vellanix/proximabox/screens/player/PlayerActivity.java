/*
 * Base screen for video playback that builds a VideoPlayer, a header view and a controller view,
 * then routes player and controller events to abstract hooks that subclasses implement. Playback
 * commands go through a StreamBridge, live or VOD, which subclasses select via buildStreamBridge;
 * the activity shares that bridge with the controller view. mActivityResumed and mPlayWhenResumed
 * together decide whether a prepared or resumed stream starts or stays paused, so playback does
 * not begin while the activity is in the background. Controller, player and bridge are released in
 * that order from onFinish and from onDestroy.
 */
package ru.vellanix.proximabox.screens.player;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SpiceActivity;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.screens.player.exovideoplayer.ExoVideoPlayerFactory;
import ru.vellanix.proximabox.screens.player.interfaces.OnBufferingListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnCompletionListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnErrorListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPausePlayListener;
import ru.vellanix.proximabox.screens.player.interfaces.OnPreparedListener;
import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;
import ru.vellanix.proximabox.screens.player.providers.LiveStreamBridge;
import ru.vellanix.proximabox.screens.player.providers.StreamBridge;
import ru.vellanix.proximabox.screens.player.providers.VodStreamBridge;
import ru.vellanix.proximabox.screens.player.widget.PlayerControllerView;
import ru.vellanix.proximabox.screens.player.widget.PlayerHeaderView;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.widget.ProgressWheel;

public abstract class PlayerActivity extends SpiceActivity {

    // Intent extras
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IS_LIVE = "live";
    public static final String EXTRA_MEDIA_TRACK = "media_track";
    public static final String EXTRA_IS_FAKE = "is_fake";
    public static final String EXTRA_ALLOW_PAUSE = "allow_pause";
    public static final String EXTRA_ALLOW_SEEK = "allow_seek";
    public static final String EXTRA_REMOTE_EVENT = "remote";

    private static final String TAG = Common.tag(PlayerActivity.class);
    /**
     * Key in the default shared preferences holding the last chosen screen adjustment; setupPlayer
     * reads it and the green program key writes it.
     */
    private static final String PREFERENCE_SCREEN_ADJUSTMENT = "screenAdjustment";

    // Views
    private ProgressWheel mProgressView;
    private PlayerHeaderView mHeaderView;
    private PlayerControllerView mControllerView;

    // Player
    private VideoPlayer mPlayer;
    /**
     * Null until a subclass calls buildStreamBridge or setStreamBridge, and reset to null on
     * teardown; the lifecycle and prepared callbacks here check for null before using it.
     */
    private volatile StreamBridge mBridge;

    /**
     * True between onResume and onPause; the prepared callback reads it so that a stream finishing
     * preparation in the background stays paused.
     */
    private boolean mActivityResumed;
    /**
     * Whether the bridge should run once the activity is resumed. It is set true on create, new
     * intent, controller play and seek, and false on controller pause; onPause overwrites it with
     * whether the bridge was playing.
     */
    private boolean mPlayWhenResumed;

    /**
     * Forwards controller gestures to subclass hooks, recording the play intent first so that a
     * later resume or prepare honours the user's last play or pause choice.
     */
    private final PlayerControllerView.OnPlayingEventListener onPlayingEventListener = new PlayerControllerView.OnPlayingEventListener() {
        @Override
        public void onRightEdge() {
            PlayerActivity.this.onControllerRightEdge();
        }

        @Override
        public void onLeftEdge() {
            PlayerActivity.this.onControllerLeftEdge();
        }

        @Override
        public void onPlay() {
            mPlayWhenResumed = true;
            PlayerActivity.this.onControllerPlay();
        }

        @Override
        public void onPause() {
            mPlayWhenResumed = false;
            PlayerActivity.this.onControllerPause();
        }

        @Override
        public void onSeek(final int position) {
            mPlayWhenResumed = true;
            PlayerActivity.this.onControllerSeek(position);
        }

        @Override
        public void onReachedEnd() {
            PlayerActivity.this.onControllerReachedEnd();
        }
    };

    /**
     * Keeps the header in step with the controller, showing it when the controller shows and
     * hiding it when the controller hides.
     */
    private final PlayerControllerView.OnControllerShowListener onControllerShowListener = new PlayerControllerView.OnControllerShowListener() {

        @Override
        public void onShow() {
            mHeaderView.show();
        }

        @Override
        public void onHide() {
            mHeaderView.hide(true);
        }
    };

    private final OnCompletionListener onCompletionListener = control -> onPlayerReachedEnd();

    /**
     * When preparation completes, the bridge starts only if the activity is resumed and play is
     * wanted, and is paused otherwise. The subclass hook runs after that decision, and
     * onPlayerPlay follows if the control reports playing.
     */
    private final OnPreparedListener onPreparedListener = control -> {
        if (mBridge != null) {
            if (mActivityResumed && mPlayWhenResumed)
                mBridge.start();
            else
                mBridge.pause();
        }
        onPlayerPrepared();

        if (control.isPlaying())
            onPlayerPlay();
    };

    private final OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(final MediaController.MediaPlayerControl control, final String errorMessage) {
            onPlayerError(errorMessage);
            // The error is reported as handled with true after the subclass hook has seen the
            // message.
            return true;
        }

        @Override
        public void onRestartRequired(final MediaController.MediaPlayerControl control) {
            onPlayerRestart();
        }
    };

    private final OnBufferingListener onBufferingListener = new OnBufferingListener() {
        @Override
        public void onBufferingStart(final MediaController.MediaPlayerControl control) {
            onPlayerBufferingStart();
        }

        @Override
        public void onBufferingComplete(final MediaController.MediaPlayerControl control) {
            onPlayerBufferingComplete();
        }
    };

    private final OnPausePlayListener onPausePlayListener = new OnPausePlayListener() {
        @Override
        public void onPause(final MediaController.MediaPlayerControl control) {
            onPlayerPause();
        }

        @Override
        public void onPlay(final MediaController.MediaPlayerControl control) {
            onPlayerPlay();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By default the stream plays as soon as it is ready and the activity is resumed.
        mPlayWhenResumed = true;

        // Reports the screen opening with the rid, action, id and title extras of the launching
        // intent; getStringExtra passes null for any extra that is absent.
        StatisticHelper.reportMenu(this, "screen_player",
                getIntent().getStringExtra("rid"),
                getIntent().getStringExtra("action"),
                getIntent().getStringExtra("id"),
                getIntent().getStringExtra("title"));

        setContentView(R.layout.player_activity);

        // The header is set up before the controller because the controller's show listener
        // touches mHeaderView. The controller receives whatever getStreamBridge returns at this
        // point, and setStreamBridge replaces it later.
        setupProxyIfNeded();
        setupPlayer();
        setupHeader();
        setupController();
        setupProgress();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Re-arms play-on-resume for the incoming intent even if the user had paused.
        mPlayWhenResumed = true;
    }

    private void setupPlayer() {
        final ViewGroup contentView = findViewById(R.id.player_content_view);

        // Restores the screen adjustment saved by the green key handler, falling back to normal.
        int currentScreenAdjustment = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREFERENCE_SCREEN_ADJUSTMENT, VideoPlayer.SCREEN_ADJUSTMENT_NORMAL);

        mPlayer = ExoVideoPlayerFactory.newInstance(this);
        mPlayer.setOnPreparedListener(onPreparedListener);
        mPlayer.setOnErrorListener(onErrorListener);
        mPlayer.setOnCompletionListener(onCompletionListener);
        mPlayer.setOnBufferingListener(onBufferingListener);
        mPlayer.setOnPausePlayListener(onPausePlayListener);
        mPlayer.setScreenAdjustment(currentScreenAdjustment);

        // The player view fills the content container and is centred in it.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.CENTER;

        contentView.addView(mPlayer.getView(), lp);
    }

    private void releasePlayer() {
        // Pauses the player first, then detaches listeners so that callbacks arriving after
        // teardown no longer reach this activity's hooks, and finally passes the destroy event to
        // the player.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }

        mPlayer.setOnPreparedListener(null);
        mPlayer.setOnErrorListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnBufferingListener(null);
        mPlayer.setOnPausePlayListener(null);
        mPlayer.onActivityDestroy();
    }

    private void setupHeader() {
        mHeaderView = findViewById(R.id.player_header);
    }

    private void setupController() {
        mControllerView = findViewById(R.id.player_controller);
        mControllerView.setStreamBridge(getStreamBridge());
        mControllerView.setOnControllerShowListener(onControllerShowListener);
        mControllerView.setOnSeekListener(onPlayingEventListener);
    }

    private void setupProgress() {
        mProgressView = findViewById(R.id.progress);
        // The spinner starts stopped; buffering callbacks spin it up and stop it.
        mProgressView.stopSpinning();
    }

    private void releaseController() {
        mControllerView.onActivityDestroy();
        mControllerView.setStreamBridge(null);
        mControllerView.setOnControllerShowListener(null);
        mControllerView.setOnSeekListener(null);
    }

    private void releaseBridge() {
        mBridge = null;
    }

    protected VideoPlayer getPlayer() {
        return mPlayer;
    }

    protected void setPositionText(final String text) {
        mHeaderView.setPositionText(text);
    }

    protected void setLogoUrl(final String url) {
        mHeaderView.setLogoUrl(url);
    }

    protected void setTitle(final String title) {
        mHeaderView.setTitle(title);
    }

    protected void setSubtitle(final String subtitle) {
        mHeaderView.setSubtitleText(subtitle);
    }

    protected void setDecription1(final String info) {
        mHeaderView.setDescription1Text(info);
    }

    protected void setDecription2(final String info) {
        mHeaderView.setDescription2Text(info);
    }

    protected boolean isProgressShown() {
        return mProgressView.isSpinning();
    }

    protected void showProgress() {
        // The guards avoid calling spin or stopSpinning when the wheel is already in that state.
        if (!isProgressShown()) {
            mProgressView.spin();
        }
    }

    protected void hideProgress() {
        if (isProgressShown()) {
            mProgressView.stopSpinning();
        }
    }

    protected PlayerHeaderView getHeader() {
        return mHeaderView;
    }

    protected PlayerControllerView getController() {
        return mControllerView;
    }

    protected StreamBridge getStreamBridge() {
        return mBridge;
    }

    protected void setStreamBridge(final StreamBridge bridge) {
        // Keeps the controller pointing at the same bridge as the activity.
        mBridge = bridge;
        mControllerView.setStreamBridge(mBridge);
    }

    /**
     * Reuses the current bridge when it already has the requested kind, so repeated calls with the
     * same flag keep one instance. Because instanceof is false for null, the first call always
     * creates a bridge. Calling with isLive false after a live bridge was built creates a
     * VodStreamBridge and hands it to the controller. Nothing happens while there is no player.
     */
    protected void buildStreamBridge(final boolean isLive) {
        StreamBridge bridge = mBridge;

        final VideoPlayer player = getPlayer();
        final ParentalControlProvider parentalControlProvider = Components.appComponents(this).parentalControlProvider();

        if (player != null) {
            if (isLive) {
                if (!(bridge instanceof LiveStreamBridge)) {
                    bridge = new LiveStreamBridge(player, parentalControlProvider);
                    setStreamBridge(bridge);
                }
            } else {
                if (!(bridge instanceof VodStreamBridge)) {
                    bridge = new VodStreamBridge(player, parentalControlProvider);
                    setStreamBridge(bridge);
                }
            }
        }
    }

    /**
     * Refreshes the controller whenever playback starts, whether the pause/play listener or the
     * prepared callback reports it.
     */
    protected void onPlayerPlay() {
        mControllerView.update();
    }

    protected void onPlayerPause() {

    }

    protected abstract void onPlayerPrepared();

    protected void onPlayerBufferingStart() {
        // Buffering drives the spinner; subclasses overriding these hooks take over that
        // behaviour.
        showProgress();
    }

    protected void onPlayerBufferingComplete() {
        hideProgress();
    }

    protected abstract void onPlayerError(String msg);

    protected abstract void onPlayerReachedEnd();

    protected abstract void onPlayerRestart();

    protected abstract void onControllerLeftEdge();

    protected abstract void onControllerRightEdge();

    protected abstract void onControllerReachedEnd();

    protected abstract void onControllerSeek(final int position);

    protected abstract void onControllerPlay();

    protected abstract void onControllerPause();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // While something plays and the controller is visible, Back only hides the controller, and
        // both the down and up events are consumed. In every other case false is returned without
        // calling the superclass dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayer.isPlaying() && mControllerView.isShown()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    mControllerView.hide();

                return true;
            }
            return false;

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {
            // Toggles the screen adjustment mode and remembers it
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (mPlayer != null)) {
                int currentScreenAdjustment = mPlayer.getScreenAdjustment();
                // Toggles between normal and fit only, so any other current mode switches to
                // normal.
                int newScreenAdjustment = (currentScreenAdjustment == VideoPlayer.SCREEN_ADJUSTMENT_NORMAL)
                        ? VideoPlayer.SCREEN_ADJUSTMENT_FIT : VideoPlayer.SCREEN_ADJUSTMENT_NORMAL;

                mPlayer.setScreenAdjustment(newScreenAdjustment);
                // apply() writes asynchronously, so the key handler does not wait for the disk.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREFERENCE_SCREEN_ADJUSTMENT, newScreenAdjustment).apply();
            }
            // The green key is consumed on both down and up, but only down toggles, so one press
            // flips the mode once.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void finish() {
        // Releases controller, player and bridge before the activity begins finishing.
        onFinish();
        super.finish();
    }

    @Override
    protected void onPause() {
        mControllerView.onActivityPause();
        mPlayer.onActivityPause();

        if (mBridge != null) {
            // Records whether the stream was running so that onResume restores that state instead
            // of always playing.
            mPlayWhenResumed = mBridge.isPlaying();
            mBridge.pause();
        }

        // From here on, a prepared callback pauses the bridge instead of starting it.
        mActivityResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the activity resumed, resumes the player and controller, and then applies the
        // remembered play or pause state to the bridge.
        mActivityResumed = true;
        mPlayer.onActivityResume();
        mControllerView.onActivityResume();

        if (mBridge != null) {
            if (mPlayWhenResumed) {
                mBridge.start();
            } else {
                mBridge.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the release sequence of onFinish.
        releaseController();
        releasePlayer();
        releaseBridge();
        releaseFlockplayProxy();
        super.onDestroy();
    }

    private void setupProxyIfNeded() {
    }

    private void releaseFlockplayProxy() {
    }

    /**
     * Called from finish(); an override that skips super leaves controller, player and bridge
     * unreleased until onDestroy.
     */
    protected void onFinish() {
        releaseController();
        releasePlayer();
        releaseBridge();
        releaseFlockplayProxy();
    }
}
