/*
 * Plays one media item on the player screen. It loads the item's metadata and media track through
 * asynchronous requests, opens the stream, and keeps the on-screen info, key handling and
 * remote-control endpoint matched to what is playing. Requests are posted as messages to a
 * background HandlerThread, which runs an ItemRequest for the current id/context pair. The reply
 * goes to InternalRequestHandlerMetadata, which fetches the track named by the item's "play"
 * button, fills fields and OSD, and builds per-event actors. InternalRequestHandlerRestart also
 * reopens the video at a stored position. A PlayerWatchdog reports freezes and stable playback,
 * which drive a restart counter with growing delays.
 */
package ru.vellanix.proximabox.screens.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.Logger;
import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.activityextentions.PlayableContext;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.DataRequestHelper;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.providers.OverlookedProvider;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.screens.player.debug.PlayerStatisticsHelper;
import ru.vellanix.proximabox.screens.player.providers.LiveStreamBridge;
import ru.vellanix.proximabox.screens.player.providers.StreamBridge;
import ru.vellanix.proximabox.screens.player.tvguide.TvGuideFragment;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteConnectionManager;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteControllable;
import ru.vellanix.proximabox.utility.SpiceRequestReference;
import ru.vellanix.proximabox.utility.ThreadHelper;
import ru.vellanix.proximabox.utility.WeakHandler;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

/**
 * Sample implementation of {@link PlayerActivity} based on requests
 */
public class SamplePlayerActivity extends PlayerActivity implements
        ClosableContext, PlayableContext, RemoteControllable, TvGuideFragment.ParentActivity {
    private static final String TAG = "SamplePlayerActivity";

    /**
     * Tag under which the TV guide fragment is added, so it can be found again after the activity
     * is recreated.
     */
    private static final String TV_GUDE_TAG = "TvGuide";

    /**
     * Timeout in ms to push player to play
     */
    private static final int MAX_BUFFERING_TIME_MS = 15000;

    /**
     * Delay in ms before retrying a failed request
     */
    private static final int RETRY_REQUEST_TIMEOUT_MS = 5000;

    /**
     * Period of the interval that recomputes the second description line for TV items in
     * scheduleDescription2UpdateIfNeeded.
     */
    private static final int OSD_UPDATE_INTERVAL_MS = 5000;

    /**
     * Delay before controller hiding
     */
    private static final int HIDE_CONTROLLER_DELAY_MS = 5000;

    /**
     * Stable play time after which the restart attempt counter is reset
     */
    private static final int STABLE_PLAY_TIME_MS = 5000;

    /**
     * Delays for restart requests
     */
    private static final int[] RESTART_REQUEST_DELAYS = new int[] {1000, 2000, 5000, 10000, 20000, 30000};

    /**
     * Message for async execute new request for playback
     */
    private static final int MESSAGE_EXECUTE_REQUEST = 2;

    /**
     * Source of the extra 0–15 s jitter that getRestartDelay adds once the delay table is used up.
     */
    private final Random mRandom = new Random();
    /**
     * Holds the running description-update subscription; it is disposed on stop, on a new intent,
     * and when the item is not a TV item.
     */
    private final SubscriptionDisposer mDescriptionSubscription = new SubscriptionDisposer();

    /**
     * Identifies the item to request; each request message captures this value together with
     * mContext, and both are written to saved state.
     */
    private String mId;
    private String mContext;

    /**
     * True for TV content. It selects the live stream bridge, enables the TV guide, and at the end
     * of a stream triggers a new request instead of the completion actor.
     */
    private boolean mIsLive;
    /**
     * Both flags default to true until intent extras or request parameters replace them.
     */
    private boolean mAllowSeek = true;
    private boolean mAllowPause = true;

    /**
     * Actors built from the item's event list by setEventInfo; null means the matching getter
     * falls back to a default actor.
     */
    private Actor mOnKeyUpActor;
    private Actor mOnKeyDownActor;
    private Actor mOnKeyBackActor;
    private Actor mOnPlayCompleteActor;
    private Actor mOnPreviousActor;
    private Actor mOnNextActor;
    private MediaTrack mMediaTrack;
    private Image mImage;
    private String mTitle;
    private Item mItem;
    /**
     * Start position in seconds: 0 means the beginning and -1 means the current server time (see
     * convertPositionToMs).
     */
    private long mStartPosition;
    /**
     * Number of restarts since the last stable play; it indexes RESTART_REQUEST_DELAYS and is
     * reset by the watchdog.
     */
    private int mRestartAttempt;
    /**
     * Absolute position in seconds captured in onPause; -1 means there was no bridge, and then no
     * position is saved.
     */
    private int mSavedBridgePosition = -1;

    /**
     * Handler bound to mHandlerThread's looper that executes queued requests; it is null after
     * releaseHandler.
     */
    private InternalAsyncHandler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Holds the in-flight data request so that starting a new one cancels the previous one first.
     */
    private final SpiceRequestReference mReference = new SpiceRequestReference();

    private PlayerWatchdog mPlayerWatchdog;
    private OsdHelper mOsdHelper;
    private TvGuideFragment mTvGuideFragment;
    private TerminateHelper mTerminateHelper;

    private PlayerStatisticsHelper mStatisticsHelper;

    /**
     * A freeze is counted in statistics and restarts the player with the watchdog's predicted
     * offset. Stable play zeroes the counter, so the next restart gets the shortest delay and no
     * offset.
     */
    private final PlayerWatchdog.Listener mWatchdogListener = new PlayerWatchdog.Listener() {
        @Override
        public void onPlayerRestartNeeded(long predictedPositionOffsetMs) {
            mStatisticsHelper.onFreeze();
            restartPlayer(predictedPositionOffsetMs);
        }

        @Override
        public void onStablePlay() {
            mRestartAttempt = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These helpers and the request thread are created before super.onCreate, so they already
        // exist while the base class sets itself up.
        mOsdHelper = new OsdHelper(getResources());

        mStatisticsHelper = new PlayerStatisticsHelper(getApplicationContext(), this::getStreamBridge);
        mHandlerThread = new HandlerThread("SamplePlayerActivity");
        mHandlerThread.start();

        mHandler = new InternalAsyncHandler(this, mHandlerThread.getLooper());

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        boolean isFake;

        // On recreation, state comes from the saved bundle and the TV guide fragment restored by
        // the fragment manager is picked up again. Otherwise state comes from the launching
        // intent, and a missing intent closes the screen.
        if (savedInstanceState != null) {
            mTvGuideFragment = (TvGuideFragment) getSupportFragmentManager().findFragmentByTag(TV_GUDE_TAG);
            isFake = isFake(savedInstanceState);
            readExtras(savedInstanceState);
        } else {
            if (intent == null) {
                finish();
                return;
            }

            isFake = isFake(intent);
            readIntent(intent);
        }

        if (TextUtils.equals("telecom", "montenegro")) {
            mTerminateHelper = new TerminateHelper(this);
        }

        // The watchdog is given 15 s as the buffering limit and 5 s of play as the stable
        // threshold, and it reads the bridge lazily because the bridge is rebuilt on each open.
        mPlayerWatchdog = new PlayerWatchdog(this::getStreamBridge, MAX_BUFFERING_TIME_MS, STABLE_PLAY_TIME_MS, mWatchdogListener);

        getPlayer().setAnalyticsListener(mStatisticsHelper);
        getController().setPauseEnabled(mAllowPause);
        getController().setSeekEnabled(mAllowSeek);
        getController().setChannelsEnabled(true);
        getController().setTvGuideEnabled(mIsLive);

        // With a real track already in the extras, playback starts at once while metadata loads in
        // parallel. Otherwise a restart request fetches item and track and opens at the start
        // position. Saved state stores no track, so a recreated activity always takes the restart
        // path with its saved position.
        if (!isFake && mMediaTrack != null) {
            executeRequest(new InternalRequestHandlerMetadata());
            mStatisticsHelper.onContentChange(mId, mIsLive, convertPositionToMs(mStartPosition));
            openVideoInternal();
        } else {
            executeRequest(new InternalRequestHandlerRestart(convertPositionToMs(mStartPosition)));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e(TAG, "onNewIntent "+intent.getStringExtra("action"));

        // Drops the previous item's actors so old key and end handlers cannot act on the new
        // content.
        setEventInfo(null);

        getHeader().hide(true);
        setPositionText(null);
        setTitle(null);
        setSubtitle(null);
        setLogoUrl(null);
        setDecription1(null);
        setDecription2(null);

        // The old item's description timer must stop before the item changes.
        mDescriptionSubscription.dispose();

        // Both fields are cleared so that only the new intent decides whether a track is already
        // known; readExtras leaves mMediaTrack untouched when the extras hold none.
        mItem = null;
        mMediaTrack = null;
        setIntent(intent);
        readIntent(intent);

        getController().setPauseEnabled(mAllowPause);
        getController().setSeekEnabled(mAllowSeek);
        getController().setTvGuideEnabled(mIsLive);
        getController().setReplayActor(null);

        // Clears the previous programme's time window; syncStreamBridge sets new bounds once
        // metadata arrives.
        if (getStreamBridge() instanceof LiveStreamBridge) {
            LiveStreamBridge bridge = (LiveStreamBridge) getStreamBridge();
            bridge.setStartTimeMs(0);
            bridge.setEndTimeMs(0);
        }

        boolean isFake = isFake(intent);

        if (!isFake && mMediaTrack != null) {
            mStatisticsHelper.onContentChange(mId, mIsLive, convertPositionToMs(mStartPosition));
            openVideoInternal();
        }

        // A remote event or a missing track needs the full restart request, which reopens the
        // video. Otherwise only metadata is fetched for the video already opened above.
        if (isRemoteEvent(intent) || mMediaTrack == null) {
            executeRequest(new InternalRequestHandlerRestart(convertPositionToMs(mStartPosition)));
        } else {
            executeRequest(new InternalRequestHandlerMetadata());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the periodic description update for the current item, since onStop disposed it.
        scheduleDescription2UpdateIfNeeded(mItem);

        // mTerminateHelper is only created under a condition in onCreate and cleared in onDestroy,
        // so it may be null here and in onStop.
        if (mTerminateHelper != null) {
            mTerminateHelper.start();
        }

        mPlayerWatchdog.start();
    }

    @Override
    protected void onPause() {
        StreamBridge bridge = getStreamBridge();
        // Captured here because onSaveInstanceState may run after the bridge is gone. Milliseconds
        // are truncated to whole seconds, e.g. 90,500 ms becomes 90.
        mSavedBridgePosition = bridge == null ? -1
                : (int) TimeUnit.MILLISECONDS.toSeconds(bridge.getAbsoluteCurrentTimeMs());

        super.onPause();
    }

    @Override
    protected void onStop() {
        mDescriptionSubscription.dispose();

        if (mTerminateHelper != null) {
            mTerminateHelper.stop();
        }

        mPlayerWatchdog.stop();

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", mId);
        outState.putString("context", mContext);
        // Stored in seconds, so readExtras and convertPositionToMs turn it back into milliseconds
        // on recreation.
        if (mSavedBridgePosition > -1) {
            outState.putLong("position", mSavedBridgePosition);
        }
        outState.putBoolean("live", mIsLive);
    }

    private void openVideoInternal() {
        Logger.e(TAG, "openVideo");
        getController().hidePause();
        getController().hideTimeLine();
        getController().setKeyDescriptionVisible(false);

        // A new bridge of the live or non-live kind is built on every open, and playback starts
        // from the absolute start time in milliseconds.
        buildStreamBridge(mIsLive);

        // The progress indicator is shown only when the bridge reports that playback was started.
        if (getStreamBridge().playUrlFromAbsolutePosition(mMediaTrack, convertPositionToMs(mStartPosition))) {
            showProgress();
        }
        // Tells the watchdog that a new playback attempt began, so it judges buffering and
        // stability from this point.
        mPlayerWatchdog.onPlayerRestarted();
    }

    /**
     * Run execute async-request for player with setEventInfo clearing
     * @param requestHandler request for exec
     */
    protected void executeRequest(InternalRequestHandler requestHandler) {
        // Clears event actors until the request result rebuilds them, so stale handlers are not
        // used meanwhile.
        setEventInfo(null);
        executeRequestDelayed(requestHandler, 0);
    }

    /**
     * Run execute async-request for player
     * @param requestHandler request for exec
     * @param time delay time in ms
     */
    protected void executeRequestDelayed(InternalRequestHandler requestHandler, int time) {
        // After releaseHandler the handler is null and the request is silently dropped.
        if (mHandler != null) {
            Logger.e(TAG, "executeRequestDelayed time: " + time);
            // Removing pending messages keeps only the newest request; a retry still waiting its 5
            // s is replaced by the new one. Id and context are copied into the message now, so
            // later field changes do not alter it.
            mHandler.removeMessages(MESSAGE_EXECUTE_REQUEST);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_EXECUTE_REQUEST,
                    Pair.create(Pair.create(mId, mContext), requestHandler)), time);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // While the guide is open the fragment gets keys first. Guide, yellow, back and escape
        // close it on the first press only, and are consumed on all phases so the base class never
        // sees them. Other keys go to the base class.
        if (mTvGuideFragment != null) {
            if (mTvGuideFragment.dispatchKeyEvent(event)) { // Fragment has dispatched an event
                return true;
            } else {

                if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW
                        || keyCode == KeyEvent.KEYCODE_GUIDE
                        || keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_ESCAPE) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        hideTvGuide();
                    }
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        } else {
            // Without a guide, the guide and yellow keys are always consumed, but they open the
            // guide only on a first press and only for live content.
            if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW
                    || keyCode == KeyEvent.KEYCODE_GUIDE) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0
                        && mIsLive) {
                    showTvGuide();
                }

                return true;
            }

            // The base class gets the key first. Only keys it leaves unhandled reach the item's
            // up, down and back actors, which run on key down while the up event is still
            // consumed.
            if (!super.dispatchKeyEvent(event)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.e(TAG, "dispacthKeyEvent " + getOnKeyDownActor());
                        getOnKeyDownActor().execute(this);
                    }
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.e(TAG, "dispacthKeyEvent " + getOnKeyUpActor());
                        getOnKeyUpActor().execute(this);
                    }
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        getOnKeyBackActor().execute(this);
                    }
                    return true;
                }

                return false;
            }
        }

        // Reached when the base class has handled the key.
        return true;
    }

    @Override
    protected void onFinish() {
        // Tells remote devices that nothing is being watched any more.
        RemoteConnectionManager.getEndpoint().dispatchWatch(null, null, null, false, false);
        // releaseHandler and onFinish may both run again from onDestroy; the null checks in
        // releaseHandler make repeated calls harmless.
        releaseHandler();

        OverlookedProvider.getInstance().reset();
        super.onFinish();
    }

    @Override
    protected void onDestroy() {
        mStatisticsHelper.onDestroy();
        getPlayer().setAnalyticsListener(null);

        mReference.cancel();
        releaseHandler();

        onFinish();
        mTerminateHelper = null;

        super.onDestroy();
    }

    private void releaseHandler() {
        if (mHandlerThread != null) {
            // Quitting the thread stops further requests; clearing the owner makes any message
            // still being handled find no activity and return.
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        if (mHandler != null) {
            mHandler.clearOwner();
            mHandler = null;
        }
    }

    private boolean isRemoteEvent(Intent intent) {
        return intent != null && intent.getBooleanExtra("remote", false);
    }

    private boolean isFake(Intent intent) {
        return intent != null && isFake(intent.getExtras());
    }

    private boolean isFake(Bundle extras) {
        return extras != null && extras.getBoolean("is_fake");
    }

    private void readExtras(Bundle extras) {
        if (extras != null) {
            // A track is only taken when present, so an earlier value survives extras without one;
            // the other fields are always overwritten, falling back to their defaults.
            MediaTrack track = (MediaTrack) extras.getSerializable("media_track");
            if (track != null) {
                mMediaTrack = track;
            }
            mId = extras.getString("id");
            mContext = extras.getString("context");
            // A missing position becomes -1, which convertPositionToMs maps to the current server
            // time.
            mStartPosition = extras.getLong("position", -1);
            mIsLive = extras.getBoolean("live", false);
            mAllowSeek = extras.getBoolean("allow_seek", true);
            mAllowPause = extras.getBoolean("allow_pause", true);
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            readExtras(intent.getExtras());
        }
    }

    private Actor getOnKeyUpActor() {
        // Without a configured actor, ActorFactory builds one from a null action.
        return mOnKeyUpActor != null ? mOnKeyUpActor : ActorFactory.createActor(null);
    }

    private Actor getOnKeyDownActor() {
        return mOnKeyDownActor != null ? mOnKeyDownActor : ActorFactory.createActor(null);
    }

    private Actor getOnKeyBackActor() {
        // Back closes the screen unless the item supplies its own back action.
        return mOnKeyBackActor != null ? mOnKeyBackActor : ActorFactory.createCloseActor();
    }

    /**
     * The item's end actor takes precedence; otherwise the bridge supplies its default end actor,
     * and without a bridge there is none.
     */
    private Actor getOnPlayCompleteActor() {
        if (mOnPlayCompleteActor != null) {
            return mOnPlayCompleteActor;
        } else if (getStreamBridge() != null) {
            return getStreamBridge().getDefaultEndActor();
        } else {
            return null;
        }
    }

    private void setEventInfo(EventInfo[] eventInfo) {
        // All six actors are reset first, so events missing from the new list fall back to
        // defaults. For duplicate event names, the last entry wins.
        mOnKeyBackActor = null;
        mOnKeyUpActor = null;
        mOnKeyDownActor = null;
        mOnPlayCompleteActor = null;
        mOnPreviousActor = null;
        mOnNextActor = null;

        if (eventInfo == null) {
            return;
        }

        for (EventInfo info : eventInfo) {
            String event = info.getEventName();

            if (EventInfo.EVENT_NAME_UP.equals(event)) {
                mOnKeyUpActor = ActorFactory.createActor(info.getAction());
            } else if (EventInfo.EVENT_NAME_DOWN.equals(event)) {
                mOnKeyDownActor = ActorFactory.createActor(info.getAction());
            } else if (EventInfo.EVENT_NAME_BACK.equals(event)) {
                mOnKeyBackActor = ActorFactory.createActor(info.getAction());
            } else if (EventInfo.EVENT_NAME_END.equals(event)) {
                mOnPlayCompleteActor = ActorFactory.createActor(info.getAction());
            } else if (EventInfo.EVENT_NAME_PREVIOUS.equals(event)) {
                mOnPreviousActor = ActorFactory.createActor(info.getAction());
            } else if (EventInfo.EVENT_NAME_NEXT.equals(event)) {
                mOnNextActor = ActorFactory.createActor(info.getAction());
            }
        }
    }

    private void dispatchPlayerStateToRemoteDevices() {
        if (getPlayer().isPlaying()) {
            RemoteConnectionManager.getEndpoint().dispatchPlay();
        } else {
            RemoteConnectionManager.getEndpoint().dispatchPause();
        }
    }

    @Override
    protected void onControllerPause() {
        // NOP
    }

    @Override
    protected void onControllerPlay() {
        // NOP
    }

    @Override
    protected void onPlayerPlay() {
        super.onPlayerPlay();

        mStatisticsHelper.onPlay();
        RemoteConnectionManager.getEndpoint().dispatchPlay();
    }

    @Override
    protected void onControllerReachedEnd() {
        Logger.e(TAG, "onControllerReachedEnd");
        Actor actor = getOnPlayCompleteActor();
        // Live content or an end actor means the actor runs if present. Otherwise, for non-live
        // content with no end actor, the controller offers a replay action.
        if (mIsLive || actor != null) {

            if (actor != null) {
                actor.execute(this);
            }

        } else {
            getController().setReplayActor(ActorFactory.createRestartPlaybackActor());
        }
    }

    @Override
    protected void onControllerSeek(int position) {
        Logger.e(TAG, "onControllerSeek "+position);
        getController().setReplayActor(null);
        getController().hideTimeLine();
        getController().hidePause();
        getController().setKeyDescriptionVisible(false);
        getController().hide();
        // The controller's position is relative to the track, unlike the absolute positions used
        // elsewhere.
        getStreamBridge().playUrlFromRelativePosition(mMediaTrack, position);

        // Reports the player state after the seek so remote devices show play or pause correctly.
        dispatchPlayerStateToRemoteDevices();
    }

    @Override
    protected void onControllerLeftEdge() {
        if (mOnPreviousActor != null) {
            mOnPreviousActor.execute(this);
        }
    }

    @Override
    protected void onControllerRightEdge() {
        if (mOnNextActor != null) {
            mOnNextActor.execute(this);
        }
    }

    @Override
    protected void onPlayerPause() {
        super.onPlayerPause();

        mStatisticsHelper.onPause();
        RemoteConnectionManager.getEndpoint().dispatchPause();
    }

    @Override
    protected void onPlayerPrepared() {
        hideProgress();
        // Hides the controller 5 s after the stream is ready to play.
        getController().hideDelayed(HIDE_CONTROLLER_DELAY_MS);
    }

    @Override
    protected void onPlayerError(String error) {
        // nop
    }

    @Override
    protected void onPlayerBufferingStart() {
        super.onPlayerBufferingStart();

        mStatisticsHelper.onBufferingStart();
    }

    @Override
    protected void onPlayerBufferingComplete() {
        super.onPlayerBufferingComplete();

        mStatisticsHelper.onBufferingFinish();
    }

    @Override
    protected void onPlayerReachedEnd() {
        StreamBridge streamBridge = getStreamBridge();

        // For live content the item is requested again for the current absolute time and reopened
        // there. Otherwise the same end handling as onControllerReachedEnd applies.
        if (mIsLive && streamBridge != null) {
            long time = streamBridge.getAbsoluteCurrentTimeMs();
            executeRequest(new InternalRequestHandlerRestart(time));
        } else {
            Actor actor = getOnPlayCompleteActor();
            if (mIsLive || actor != null) {

                if (actor != null) {
                    actor.execute(this);
                }

            } else {
                getController().setReplayActor(ActorFactory.createRestartPlaybackActor());
            }
        }
    }

    @Override
    protected void onPlayerRestart() {
        restartPlayer(0);
    }

    private void restartPlayer(long predictedPositionOffsetMs) {
        StreamBridge streamBridge = getStreamBridge();
        if (streamBridge == null) {
            return;
        }

        // Reads the attempt number before incrementing it. Example: on attempt 2 the delay is 5000
        // ms and, with a predicted offset of 3000 ms at current time 60,000 ms, the request
        // reopens at 68,000 ms. On attempt 0 the delay is 1000 ms and the current time is used
        // with no offset.
        int attempt = getAttemptAndIncrease();
        int delay = getRestartDelay(attempt);
        long additionalOffset = attempt == 0 ? 0 : predictedPositionOffsetMs + delay;
        long time = streamBridge.getAbsoluteCurrentTimeMs() + additionalOffset;
        executeRequestDelayed(new InternalRequestHandlerRestart(time), delay);
    }

    private int getRestartDelay(int attempt) {
        // Attempts 0–5 use the table. From attempt 6 on, the delay is 30,000 ms plus 0–15 whole
        // seconds, so 30–45 s.
        return attempt < RESTART_REQUEST_DELAYS.length
                ? RESTART_REQUEST_DELAYS[attempt]
                : RESTART_REQUEST_DELAYS[RESTART_REQUEST_DELAYS.length - 1]
                    + (int) TimeUnit.SECONDS.toMillis(mRandom.nextInt(16));
    }

    private int getAttemptAndIncrease() {
        return mRestartAttempt++;
    }

    private static long convertPositionToMs(long start) {
        // Maps seconds to milliseconds: 0 stays 0, -1 becomes the server's current time, and 90
        // becomes 90,000.
        return start == 0 ? 0 : start == -1 ? ServerTimeProvider.now()
                : TimeUnit.SECONDS.toMillis(start);
    }

    private void syncStreamBridge(Item item) {
        // TV items get a live bridge whose window is the programme's start and finish times.
        buildStreamBridge(item.getType() == Item.Type.ITEM_TV);

        if (getStreamBridge() instanceof LiveStreamBridge) {
            LiveStreamBridge bridge = (LiveStreamBridge) getStreamBridge();
            bridge.setStartTimeMs(item.getStart());
            bridge.setEndTimeMs(item.getFinish());
        }
    }

    /*  Callbacks for TV Guide  */

    private void showTvGuide() {
        // The guide needs the current item's channel, order and id, so it is not shown before
        // metadata has arrived.
        if (mItem == null) {
            return;
        }

        mTvGuideFragment = TvGuideFragment.builder(mItem.getChannelId())
                .setTargetOrderId(mItem.getOrderId())
                .setTargetItemId(mItem.getId())
                .build();
        // Added under the tag so onCreate can find it after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_root_view, mTvGuideFragment, TV_GUDE_TAG).commit();
    }

    @Override
    public void hideTvGuide() {
        // Expects the guide fragment to be open; dispatchKeyEvent only calls this when
        // mTvGuideFragment is set.
        getSupportFragmentManager().beginTransaction()
                .remove(mTvGuideFragment).commit();
        mTvGuideFragment = null;
    }

    /*  Callbacks for remote  */

    @Override
    public void close() {
        finish();
    }

    @Override
    public void stopPlayback() {
        // Remote pause is ignored when the content forbids pausing.
        if (mAllowPause) {
            getPlayer().pause();
            getController().updatePausePlay();
            getController().show();
        }
    }

    @Override
    public void restartPlayback() {
        // Only non-live content can restart, by seeking to zero and playing.
        if (!mIsLive) {
            getStreamBridge().seekTo(0);
            getStreamBridge().start();
            getController().hide();
        }
    }

    @Override
    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    @Override
    public void onRemoteSeekLeft() {
        // Injects a DPAD_LEFT press into the window so the remote seek takes the same key path as
        // a local button press.
        new BaseInputConnection(getWindow().getDecorView(), true)
                .sendKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1));
    }

    @Override
    public void onRemoteSeekRight() {
        new BaseInputConnection(getWindow().getDecorView(), true)
                .sendKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
    }

    @Override
    public void onRemoteTogglePlayback() {
        // Player and views are touched, so the work is posted to the UI thread.
        runOnUiThread(() -> {
            // In seek mode the centre key is forwarded to the controller instead of toggling
            // playback.
            if (getController().isSeekModeEnabled()) {
                getController().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            } else {
                if (!mAllowPause) {
                    return;
                }

                if (getPlayer().isPlaying()) {
                    getPlayer().pause();
                    getController().show();
                } else {
                    getPlayer().start();
                    getController().hide();
                }
            }
        });
    }

    @Override
    public String getCurrentPlayingId() {
        return mId;
    }

    @Override
    public String getCurrentPlayingTitle() {
        return mTitle;
    }

    @Override
    public String getCurrentPlayingContext() {
        return mContext;
    }

    @Override
    public Image getCurrentPlayingImage() {
        return mImage;
    }

    @Override
    public long getCurrentPlayingPositionMs() {
        StreamBridge bridge = getStreamBridge();
        // Returns 0 when no bridge has been built yet.
        return bridge != null ? bridge.getAbsoluteCurrentTimeMs() : 0;
    }

    @Override
    public boolean hasSeekAvailable() {
        return mAllowSeek;
    }

    @Override
    public boolean hasPauseAvailable() {
        return mAllowPause;
    }

    private void scheduleDescription2UpdateIfNeeded(Item item) {
        // Only TV items get periodic updates; any other item, or null, stops the current updater.
        if (item == null || item.getType() != (Item.Type.ITEM_TV)) {
            mDescriptionSubscription.dispose();
        } else {
            // Emits immediately and then every 5 s. distinctUntilChanged passes only new text to
            // the main thread, and doOnSubscribe hands the subscription to
            // mDescriptionSubscription so its dispose() stops it.
            Observable.interval(0, OSD_UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                    .map(tick -> mOsdHelper.getDescription2(item))
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(mDescriptionSubscription)
                    .subscribe(this::setDecription2, RxObserver::onError);
        }
    }

    /**
     * Common type for both request listeners so one handler message can carry either kind.
     */
    private abstract class InternalRequestHandler implements RequestListener<Item> { }

    private class InternalRequestHandlerRestart extends InternalRequestHandlerMetadata {

        private final long mStartPositionMs;

        public InternalRequestHandlerRestart(long startPosition) {
            super();

            this.mStartPositionMs = startPosition;
        }

        @Override
        public void onRequestSuccess(@Nullable Item item, @Nullable Parameters parameters,
                                     @Nullable MediaTrack mediaTrack) {
            // Replies without a track or parameters skip reopening, and the base method then shows
            // the error and closes the screen.
            if (mediaTrack != null && parameters != null) {
                mMediaTrack = mediaTrack;
                // The stored position is in seconds, e.g. 68,000 ms becomes 68. Values under 1000
                // ms become 0, which convertPositionToMs treats as the beginning.
                mStartPosition = TimeUnit.MILLISECONDS.toSeconds(mStartPositionMs);
                mIsLive = item.getType().equals(Item.Type.ITEM_TV);

                // Opens before the base method updates metadata, so the bridge built there is
                // replaced by syncStreamBridge.
                openVideoInternal();
            }

            super.onRequestSuccess(item, parameters, mediaTrack);
        }
    }

    private class InternalRequestHandlerMetadata extends InternalRequestHandler {

        @Override
        public final void onRequestFailure(@NonNull final SpiceException spiceException) {
            // Any failure, including a failed track request, retries the same listener after 5 s,
            // using the id and context current at that moment.
            spiceException.printStackTrace();
            executeRequestDelayed(this, RETRY_REQUEST_TIMEOUT_MS);
        }

        @Override
        public final void onRequestSuccess(@Nullable final Item item) {
            // The media track comes from the action of the item's "play" button; without it the
            // item cannot be played.
            ButtonInfo buttonInfo = ButtonInfo.getButtonByName(item.getButtons(), "play");
            Action action = buttonInfo == null ? null : buttonInfo.getAction();

            if (action != null) {
                final Action playAction = action;
                RequestListener<MediaTrack> listener = new RequestListener<MediaTrack>() {
                    @Override
                    public void onRequestFailure(@NonNull SpiceException spiceException) {
                        InternalRequestHandlerMetadata.this.onRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(@Nullable MediaTrack mediaTrack) {
                        // The track reply is joined with the item and the button action's
                        // parameters, then follows the same path as a direct result.
                        InternalRequestHandlerMetadata.this.onRequestSuccess(item, playAction.getParams(), mediaTrack);
                    }
                };

                DataRequestHelper.getMediaTrack(
                        ApiRetrofitSpiceService.getSpiceManager(SamplePlayerActivity.this),
                        listener, action.getParams());
            } else {
                // With no play action the three-argument method receives nulls, which shows the
                // error and finishes.
                onRequestSuccess(item, null, null);
            }
        }

        public void onRequestSuccess(@Nullable Item item, @Nullable Parameters parameters,
                                     @Nullable MediaTrack mediaTrack) {
            if (mediaTrack != null && parameters != null) {
                mMediaTrack = mediaTrack;
                // Permissions from the server replace those from the intent and are pushed to the
                // controller at once.
                mAllowPause = parameters.isAllowingPause();
                mAllowSeek = parameters.isAllowingSeek();

                getController().setSeekEnabled(mAllowSeek);
                getController().setPauseEnabled(mAllowPause);

                mImage = item.getImage();
                mTitle = item.getTitle();
                // Id and context now come from the item, so later restarts and retries request the
                // item itself.
                mId = item.getId();
                mContext = item.getContext();

                RemoteConnectionManager.getEndpoint()
                        .dispatchWatch(mId, mTitle, mImage, mAllowSeek, mAllowPause);

                mStatisticsHelper.onContentChange(mId, mIsLive, convertPositionToMs(mStartPosition));

                mItem = item;

                setTitle(mOsdHelper.getTitle(item));
                setSubtitle(mOsdHelper.getSubtitle(item));
                setPositionText(mOsdHelper.getPosition(item));
                setLogoUrl(mOsdHelper.getLogo(item));
                setDecription1(mOsdHelper.getDescription1(item));
                setDecription2(mOsdHelper.getDescription2(item));
                getHeader().show();
                getController().hideDelayed(HIDE_CONTROLLER_DELAY_MS);

                // When the activity is not started, onStart schedules the update from mItem
                // instead.
                if (isStarted()) {
                    scheduleDescription2UpdateIfNeeded(item);
                }

                // Runs before setEventInfo, so getOnPlayCompleteActor can fall back to the new
                // bridge's default end actor.
                syncStreamBridge(item);
                setEventInfo(item.getActions());
            } else {
                Toast.makeText(SamplePlayerActivity.this, R.string.player_cant_get_media_track, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Runs on the background looper and holds the activity weakly, so queued requests do not keep
     * a finished activity alive.
     */
    private static class InternalAsyncHandler extends WeakHandler<SamplePlayerActivity> {

        public InternalAsyncHandler(SamplePlayerActivity owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each message lowers the worker thread's priority so request setup does not compete
            // with playback.
            ThreadHelper.setBackgroundPriority();

            SamplePlayerActivity owner = getOwner();

            if (owner == null) {
                return;
            }

            Logger.e(TAG, "handleMessage what: "+msg.what);

            switch (msg.what) {
                case MESSAGE_EXECUTE_REQUEST:
                    //noinspection unchecked
                    Pair<Pair<String, String>, InternalRequestHandler> pair = (Pair<Pair<String, String>, InternalRequestHandler>) msg.obj;
                    ItemRequest request = ItemRequest.createAliasItemInPlayer(
                            pair.first.first, pair.first.second);

                    // Cancels the previous request before tracking the new one, so only one item
                    // request is active and its listener is the handler carried in the message.
                    owner.mReference.cancel();
                    GetDataRequest getDataRequest = new GetDataRequest(request);
                    owner.mReference.set(getDataRequest);
                    ApiRetrofitSpiceService.getSpiceManager(owner).execute(getDataRequest, pair.second);
                    break;
            }
        }
    }

}
