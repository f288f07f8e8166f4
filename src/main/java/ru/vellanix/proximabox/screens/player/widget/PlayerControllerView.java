/*
 * Provides a TV-style playback overlay: a pause/play icon, a timeline with a seek bar and time
 * labels, and a key hint panel, all driven by a StreamBridge that reports position, duration and
 * buffering and accepts start and pause. Key events reach dispatchKeyEvent, which toggles
 * playback, shows the overlay, moves the seek bar or schedules previous and next actions; the
 * outcomes are reported to an OnPlayingEventListener. Delayed work (auto hide, committing a seek,
 * previous/next) and the once-a-second refresh run as messages on an InternalHandler that holds
 * the view weakly. setStreamBridge must be called before show() does anything, and the activity
 * lifecycle callbacks start and stop the refresh timer.
 */
package ru.vellanix.proximabox.screens.player.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.screens.player.interfaces.ActivityLifecycleCallbacks;
import ru.vellanix.proximabox.screens.player.providers.StreamBridge;
import ru.vellanix.proximabox.screens.player.widget.time.TimeView;
import ru.vellanix.proximabox.utility.WeakHandler;
import ru.vellanix.proximabox.utility.navigation.KeyDescriptionAdapter;
import ru.vellanix.proximabox.utility.navigation.KeyDescriptionView;

public final class PlayerControllerView extends ConstraintLayout implements ActivityLifecycleCallbacks {

    /**
     * Showing animations decelerate over 300 ms; hiding animations accelerate over 200 ms.
     */
    private static final Interpolator IN_INTERPOLATOR  = new DecelerateInterpolator();
    private static final Interpolator OUT_INTERPOLATOR = new AccelerateInterpolator();
    private static final int IN_DURATION  = 300;
    private static final int OUT_DURATION = 200;

    /**
     * Milliseconds the overlay stays up after show() before MESSAGE_FADE_OUT hides it.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    private static final int UPDATE_TIME_PERIOD_MS = 1000;

    /**
     * Delay after the last user change of the seek bar before the seek is committed; every further
     * change restarts it.
     */
    private static final int AUTO_SEEK_TIMEOUT = 1000;
    /**
     * Delay before a single left or right press turns into a previous or next event; a key repeat
     * inside it cancels the event.
     */
    private static final int NEXT_PREV_TIMEOUT = 1000;

    /**
     * What codes for InternalHandler; each kind is removed and re-sent to debounce it.
     */
    private static final int MESSAGE_FADE_OUT          = 1;
    private static final int MESSAGE_UPDATE_TIME       = 2;
    private static final int MESSAGE_PERFORM_SEEK      = 3;
    private static final int MESSAGE_PREVIOUS          = 4;
    private static final int MESSAGE_NEXT              = 5;

    private final KeyDescriptionAdapter mKeyDescriptionAdapter = new KeyDescriptionAdapter();

    /**
     * Holds this view weakly and runs all delayed actions; onActivityDestroy clears its owner so
     * queued messages become no-ops.
     */
    private final InternalHandler           mHandler     = new InternalHandler(this);
    private       StreamBridge              mBridge;
    private       OnPlayingEventListener    mEventListener;
    private       OnControllerShowListener  mControllerShowListener;

    /**
     * Both start true, so isShown() reports the overlay as visible until the first hide.
     */
    private boolean                         mPauseShown                   = true;
    private boolean                         mTimeLineShown                = true;
    private boolean                         mKeyDescriptionVisible        = true;
    /**
     * When false, the pause key, Enter and doPauseResume never pause the bridge and the pause icon
     * is made invisible.
     */
    private boolean                         mAllowPause                   = true;
    /**
     * Makes onReachedEnd fire once per arrival at the end; reset whenever the position is back
     * below the duration.
     */
    private boolean                         mReachedEndTriggered;
    private boolean                         mSeekModeEnabled;
    /**
     * Seek bar progress to restore when seek mode ends, taken just before the user's first change.
     */
    private int                             mLastProgress;
    /**
     * Counts user changes in one seek session; raises the key increment above 10 and 20 and is
     * reset by exitSeekMode.
     */
    private int                             mUserSeekCount;

    private Timer mTimer;

    /**
     * While set, the pause icon shows level 2, the timeline shows the bar full, and the next
     * pause/resume action runs this actor instead of touching the bridge.
     */
    private Actor  mReplayActor;

    private boolean mChannlesEnabled = true;
    private boolean mTvGuideEnabled = true;

    @BindView(R.id.player_time_container) protected View mTimeContainer;
    @BindView(R.id.player_seek_bar)       protected SeekBar    mSeekBar;
    @BindView(R.id.time_view)             protected TimeView   mTime;
    @BindView(R.id.discovery_view)        protected KeyDescriptionView mKeyDescriptionView;

    @BindView(R.id.player_pause) protected ImageView  mPauseButton;

    /**
     * Shared by stringForTime, which clears the builder before each format so results don't
     * accumulate.
     */
    private final StringBuilder mFormatBuilder = new StringBuilder();
    private final Formatter     mFormatter     = new Formatter(mFormatBuilder, Locale.getDefault());

    public PlayerControllerView(Context context) {
        super(context);
        init();
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout and binds the views before touching them; the seek bar has 100 steps of
     * 1, so progress reads as a percentage of the duration.
     */
    private void init() {
        View.inflate(getContext(), R.layout.player_controller_view, this);
        ButterKnife.bind(this);
        mSeekBar.requestFocus();
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mSeekBar.setOnFocusChangeListener(focusChangeListener);
        mSeekBar.setMax(100);
        mSeekBar.setKeyProgressIncrement(1);
        updateKeyDescription();

        mKeyDescriptionView.setAdapter(mKeyDescriptionAdapter);
    }

    public void setSeekEnabled(boolean enabled) {
        mSeekBar.setEnabled(enabled);
        update();
    }

    /**
     * Disabling pause also starts the bridge, and update() then hides the icon; nothing happens if
     * the value is unchanged.
     */
    public void setPauseEnabled(boolean enabled) {
        if (enabled != mAllowPause) {
            mAllowPause = enabled;
            if (!mAllowPause) {
                if (mBridge != null) {
                    mBridge.start();
                }
            }
            update();
        }
    }

    /**
     * Disabling the seek bar turns seek mode off in effect, even if mSeekModeEnabled is still
     * true.
     */
    public boolean isSeekModeEnabled() {
        return mSeekBar.isEnabled() && mSeekModeEnabled;
    }

    public void setChannelsEnabled(boolean enabled) {
        if (mChannlesEnabled != enabled) {
            mChannlesEnabled =enabled;
            updateKeyDescription();
        }
    }

    public void setTvGuideEnabled(boolean enabled) {
        if (mTvGuideEnabled != enabled) {
            mTvGuideEnabled = enabled;
            updateKeyDescription();
        }
    }

    /**
     * Seek mode freezes setProgress so the timer refresh doesn't overwrite the position the user
     * is choosing, and highlights the current time.
     */
    protected void enterSeekMode() {
        if (isSeekModeEnabled()) {
            return;
        }

        mSeekModeEnabled = true;
        mTime.setCurrentTimeAccentEnabled(true);
    }

    /**
     * Restores the bar to mLastProgress; after a committed seek the next timer refresh moves it to
     * the new player position.
     */
    protected void exitSeekMode() {
        if (!isSeekModeEnabled()) {
            return;
        }

        mUserSeekCount = 0;
        mSeekBar.setKeyProgressIncrement(1);

        mSeekModeEnabled = false;
        mTime.setCurrentTimeAccentEnabled(false);

        mSeekBar.setProgress(mLastProgress);
    }

    /**
     * Without a bridge this does nothing, so the overlay can't appear before setStreamBridge.
     */
    public void show() {
        if (mBridge == null) {
            return;
        }
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the icon and timeline, notifies onShow and restarts the auto hide countdown; a zero
     * timeout leaves any pending hide in place.
     */
    private void show(int timeout) {
        updatePausePlay();

        showPause();
        showTimeLine();

        setKeyDescriptionVisible(true);

        if (isShown() && mControllerShowListener != null) {
            mControllerShowListener.onShow();
        }

        hideDelayed(timeout);
    }

    /**
     * Replaces any pending fade out, so repeated calls push the hide further out instead of
     * stacking.
     */
    public void hideDelayed(int timeout) {
        if (timeout != 0) {
            mHandler.removeMessages(MESSAGE_FADE_OUT);
            mHandler.sendEmptyMessageDelayed(MESSAGE_FADE_OUT, timeout);
        }
    }

    public void showPause() {
        if (!mPauseShown) {
            mPauseShown = true;
            mPauseButton.animate().cancel();
            mPauseButton.animate().withLayer().alpha(1f).scaleY(1f).scaleX(1f).setDuration(IN_DURATION).setInterpolator(IN_INTERPOLATOR).start();
        }
    }

    /**
     * With hard true the icon shrinks and fades over OUT_DURATION; with false alpha and scale are
     * set to zero at once.
     */
    public void hidePause(boolean hard) {
        if (mPauseShown) {
            mPauseShown = false;
            if (hard) {
                mPauseButton.animate().cancel();
                mPauseButton.animate().withLayer().alpha(0f).scaleY(0f).scaleX(0f).setDuration(OUT_DURATION).setInterpolator(OUT_INTERPOLATOR).start();
            } else {
                mPauseButton.setAlpha(0.f);
                mPauseButton.setScaleX(0f);
                mPauseButton.setScaleY(0f);
            }
        }
    }

    public void hidePause() {
        hidePause(true);
    }

    /**
     * Streams whose duration is 0 (or no bridge) never show the timeline; focus still goes to the
     * seek bar only when this passes the guard.
     */
    public void showTimeLine() {
        if (mBridge == null || mBridge.getDuration() == 0) {
            return;
        }

        if (!mTimeLineShown) {
            mTimeLineShown = true;
            // Progress is refreshed before fading in so the bar doesn't appear with stale values.
            setSecondaryProgress();
            setProgress();
            mTimeContainer.animate().cancel();
            mTimeContainer.animate().withLayer().alpha(1f).setDuration(IN_DURATION).setInterpolator(IN_INTERPOLATOR).setListener(mTimeLineAnimationListener).start();
        }

        mSeekBar.requestFocus();
    }

    public void hideTimeLine() {
        if (mTimeLineShown) {
            mTimeLineShown = false;
            // A pending seek is dropped rather than committed when the timeline is hidden, and
            // exitSeekMode then restores the bar.
            mHandler.removeMessages(MESSAGE_PERFORM_SEEK);
            mTimeContainer.animate().cancel();
            mTimeContainer.animate().withLayer().alpha(0f).setDuration(OUT_DURATION).setInterpolator(OUT_INTERPOLATOR).setListener(null).start();

            mPauseButton.requestFocus();
            exitSeekMode();
        }
    }

    /**
     * Only hides while playing, so a paused stream keeps its controls on screen even when the fade
     * out message arrives.
     */
    public void hide() {
        if (isPlaying()) {
            hidePause();
            hideTimeLine();

            setKeyDescriptionVisible(false);

            // Both flags are now false, so the listener is told of the hide whenever one is set.
            if (!isShown() && mControllerShowListener != null) {
                mControllerShowListener.onHide();
            }
        }
    }

    /**
     * Each change cancels the running animation first; hiding sets INVISIBLE only when the fade
     * ends, and showing clears that end action so a late one can't hide the view again.
     */
    public void setKeyDescriptionVisible(boolean b) {
        if (mKeyDescriptionVisible != b) {
            mKeyDescriptionVisible = b;

            if (mKeyDescriptionVisible) {
                ViewCompat.animate(mKeyDescriptionView).withEndAction(null).cancel();
                mKeyDescriptionView.setVisibility(VISIBLE);
                ViewCompat.animate(mKeyDescriptionView).withLayer().alpha(1f).setDuration(IN_DURATION).setInterpolator(IN_INTERPOLATOR).withEndAction(null).start();
            } else {
                ViewCompat.animate(mKeyDescriptionView).withEndAction(null).cancel();
                ViewCompat.animate(mKeyDescriptionView).withLayer().alpha(0f).setDuration(OUT_DURATION).setInterpolator(OUT_INTERPOLATOR).withEndAction(() -> mKeyDescriptionView.setVisibility(INVISIBLE)).start();
            }
        }
    }

    /**
     * Reports the overlay state from the two flags rather than the view hierarchy's visibility.
     */
    @Override
    public boolean isShown() {
        return mPauseShown || mTimeLineShown;
    }

    private boolean isPlaying() {
        return mBridge != null && mBridge.isPlaying();
    }

    /**
     * Hours appear only when nonzero: 3725000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds,
     * "1:02:05"; 65000 ms gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void update() {
        updatePausePlay();
        setProgress();
    }

    /**
     * Maps bar progress to milliseconds: with duration 120000 and progress 25 of 100, onSeek
     * receives 30000.
     */
    private void dispatchSeekInternal() {
        if (mEventListener != null && mBridge != null) {
            int duration = mBridge.getDuration();
            float p = mSeekBar.getProgress()/ (float) mSeekBar.getMax();
            mEventListener.onSeek((int) (duration * p));
        }
    }

    /**
     * Scales the buffer percentage to the bar range; with max 100 and 40 percent the secondary
     * progress is 40.
     */
    private void setSecondaryProgress() {
        if (mBridge != null) {
            int percent = mBridge.getBufferPercentage();
            int secondaryProgress = (int) (mSeekBar.getMax() / 100.0f * percent);
            mSeekBar.setSecondaryProgress(secondaryProgress);
        } else {
            mSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Outside seek mode the bar follows the player: position 30000 of 120000 gives progress 25
     * with max 100 and a current time of "00:30". Returns the position, or 0 without a bridge.
     */
    private int setProgress() {
        if (mBridge == null) {
            return 0;
        }
        int position = mBridge.getCurrentPosition();
        int duration = mBridge.getDuration();
        if (!isSeekModeEnabled() && duration > 0) {
            String ts;
            if (mReplayActor == null) {
                mSeekBar.setProgress((int) ((float) mSeekBar.getMax() * position / duration));
                ts = stringForTime(position);
            } else {
                mSeekBar.setProgress(mSeekBar.getMax());
                ts = stringForTime(duration);
            }

            mTime.setCurrentTime(ts);
        }

        if (duration > 0) {
            mTime.setTotalTime(stringForTime(duration));
            if (!isSeekModeEnabled()) {
                mTime.setTimePosition(mSeekBar.getProgress() / (float) mSeekBar.getMax());
            }
        } else {
            mTime.setTotalTime(null);
            mTime.setTimePosition(0.5f);
        }

        return position;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode    = event.getKeyCode();
        // Only the first down event counts, so holding a key doesn't toggle playback repeatedly.
        final boolean uniqueKeyDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                if (uniqueKeyDown) {
                    doPauseResume();
                    show(DEFAULT_TIMEOUT);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueKeyDown) {
                    if (!isPlaying() && mBridge != null) {
                        mBridge.start();
                        if (mEventListener != null) {
                            mEventListener.onPlay();
                        }
                        updatePausePlay();
                        show(DEFAULT_TIMEOUT);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Even when pausing is not allowed, the icon refresh and show still happen.
                if (uniqueKeyDown && isPlaying()) {
                    if (mAllowPause) {
                        mBridge.pause();
                        if (mEventListener != null) {
                            mEventListener.onPause();
                        }
                    }
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // When shown: a changed seek is committed at once instead of waiting for
                // AUTO_SEEK_TIMEOUT; otherwise playback toggles and the overlay hides if playing
                // resumed. When hidden: the overlay appears and playback pauses if allowed.
                if (uniqueKeyDown) {
                    if (isShown()) {
                        if (isSeekModeEnabled() && mLastProgress != mSeekBar.getProgress()) {
                            dispatchSeekInternal();
                            exitSeekMode();
                        } else {
                            doPauseResume();
                            if (isPlaying()) {
                                hide();
                            } else {
                                show(DEFAULT_TIMEOUT);
                            }
                        }
                    } else {
                        show(DEFAULT_TIMEOUT);
                        if (mBridge != null && mAllowPause) {
                            mBridge.pause();
                            if (mEventListener != null) {
                                mEventListener.onPause();
                            }
                        }
                        updatePausePlay();
                    }
                    return true;
                }
                // The matching key up and repeats go to the children unchanged.
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                return super.dispatchKeyEvent(event);
            // Outside seek mode a single press schedules a previous event after NEXT_PREV_TIMEOUT
            // and is consumed; a repeat cancels that event and falls through so the seek bar moves
            // instead, which starts seek mode. Key up events are consumed.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!isSeekModeEnabled()) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    mHandler.removeMessages(MESSAGE_PREVIOUS);
                    if (event.getRepeatCount() == 0) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_PREVIOUS, NEXT_PREV_TIMEOUT);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isSeekModeEnabled()) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    mHandler.removeMessages(MESSAGE_NEXT);
                    if (event.getRepeatCount() == 0) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_NEXT, NEXT_PREV_TIMEOUT);
                        return true;
                    }
                }
                break;
            // Fast forward and rewind are rewritten as right and left and sent directly to the
            // seek bar, so they seek even when it lacks focus.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                mSeekBar.dispatchKeyEvent(changeKeyCode(event, KeyEvent.KEYCODE_DPAD_RIGHT));
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                mSeekBar.dispatchKeyEvent(changeKeyCode(event, KeyEvent.KEYCODE_DPAD_LEFT));
                return true;
            // Media next and previous fire at once by sending the message without delay, replacing
            // any pending delayed one.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (uniqueKeyDown) {
                    mHandler.removeMessages(MESSAGE_NEXT);
                    mHandler.sendEmptyMessage(MESSAGE_NEXT);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (uniqueKeyDown) {
                    mHandler.removeMessages(MESSAGE_PREVIOUS);
                    mHandler.sendEmptyMessage(MESSAGE_PREVIOUS);
                }
                return true;
            default:
                break;
        }

        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Copies every field of the event except the key code.
     */
    private static KeyEvent changeKeyCode(KeyEvent event, int newKeyCode) {
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), newKeyCode, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode());
    }

    /**
     * Icon level 0 while playing, 1 otherwise, 2 in replay mode; without a bridge and replay actor
     * nothing is changed.
     */
    public void updatePausePlay() {
        if (mReplayActor != null) {
            mPauseButton.setVisibility(VISIBLE);
            mPauseButton.setImageLevel(2);
            return;
        }

        if (mBridge == null) {
            return;
        }

        if (mAllowPause) {
            mPauseButton.setVisibility(VISIBLE);
        } else {
            mPauseButton.setVisibility(INVISIBLE);
        }

        if (isPlaying()) {
            mPauseButton.setImageLevel(0);
        } else {
            mPauseButton.setImageLevel(1);
        }
    }

    /**
     * Without a bridge and without a replay actor, nothing happens. The actor runs once and is
     * then cleared.
     */
    private void doPauseResume() {
        if (mReplayActor != null) {
            mReplayActor.execute(getContext());
            mReplayActor = null;
        } else if (isPlaying() && mAllowPause) {
            mBridge.pause();
            if (mEventListener != null) {
                mEventListener.onPause();
            }
        } else if (mBridge != null) {
            mBridge.start();
            if (mEventListener != null) {
                mEventListener.onPlay();
            }
        }
        updatePausePlay();
    }

    /**
     * Fires onReachedEnd when the position is positive and at or past the duration; a zero
     * position doesn't count, so an unstarted stream with zero duration never triggers it.
     */
    private void testReachedEnd() {
        if (mBridge == null) {
            return;
        }

        int position = mBridge.getCurrentPosition();
        int duration = mBridge.getDuration();
        // No listener leaves the flag unset, so the event can still fire later once a listener is
        // attached.
        if (position > 0 && position >= duration) {
            if (mEventListener != null && !mReachedEndTriggered) {
                mReachedEndTriggered = true;
                mEventListener.onReachedEnd();
            }
        } else {
            mReachedEndTriggered = false;
        }
    }

    public void setOnSeekListener(OnPlayingEventListener l) {
        mEventListener = l;
    }

    public void setOnControllerShowListener(OnControllerShowListener l) {
        mControllerShowListener = l;
    }

    /**
     * Passing null resets the secondary progress to 0 and leaves the main bar and icon as they
     * were.
     */
    public void setStreamBridge(StreamBridge bridge) {
        mBridge = bridge;
        setProgress();
        setSecondaryProgress();
        updatePausePlay();
    }

    /**
     * Setting an actor pauses playback and shows the overlay so the replay icon is visible; null
     * only refreshes the icon.
     */
    public void setReplayActor(Actor actor) {
        mReplayActor = actor;
        if (mReplayActor != null) {
            if (mBridge != null) {
                mBridge.pause();
            }
            show();
        }
        updatePausePlay();
    }

    /**
     * Both accessibility hooks report the class name of the platform MediaController so services
     * treat this view as media controls.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaController.class.getName());
    }

    /**
     * Losing focus, for example when hideTimeLine moves focus to the pause button, leaves seek
     * mode and restores the bar.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                exitSeekMode();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Progress seen by the previous callback; the first user change copies it into
        // mLastProgress.
        private int currentProgress;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {

        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                ++mUserSeekCount;
                // Speed up key seeking the longer the user keeps seeking
                if (mUserSeekCount > 20) {
                    mSeekBar.setKeyProgressIncrement(3);
                } else if (mUserSeekCount > 10) {
                    mSeekBar.setKeyProgressIncrement(2);
                }

                // 5000 × 720 ms is one hour, which keeps the overlay up while seeking; the commit
                // below hides it.
                show(DEFAULT_TIMEOUT * 720);

                mHandler.removeMessages(MESSAGE_PERFORM_SEEK);
                mHandler.sendEmptyMessageDelayed(MESSAGE_PERFORM_SEEK, AUTO_SEEK_TIMEOUT);

                if (!isSeekModeEnabled()) {
                    // The refresh from the bridge runs before seek mode starts, since setProgress
                    // stops updating the bar once it is on.
                    setProgress();
                    mLastProgress = currentProgress;
                    enterSeekMode();
                }

                if (mBridge != null) {
                    // When the bridge can't seek beyond the buffered part, the bar is clamped to
                    // the secondary progress; that programmatic change re-enters this callback
                    // with fromUser false.
                    if (!mBridge.canSeekOutFromBuffer()) {
                        if (progress > mSeekBar.getSecondaryProgress()) {
                            mSeekBar.setProgress(mSeekBar.getSecondaryProgress());
                            return;
                        }
                    }
                    // Duration is widened to long so the product with progress is computed in
                    // 64-bit arithmetic before dividing.
                    long duration = mBridge.getDuration();
                    int newTime = (int) (duration * progress / mSeekBar.getMax());
                    String time = stringForTime(newTime);
                    mTime.setCurrentTime(time);
                    mTime.setTimePosition(progress / (float) mSeekBar.getMax());
                }
            } else {
                // Programmatic changes, mainly the timer refresh, are where the end of the stream
                // is detected.
                testReachedEnd();
            }

            currentProgress = progress;
        }
    };

    protected void dispatchPreviousEvent() {
        if (mEventListener != null) {
            mEventListener.onLeftEdge();
        }
    }

    protected void dispatchNextEvent() {
        if (mEventListener != null) {
            mEventListener.onRightEdge();
        }
    }

    /**
     * Refreshes the display and restarts the timer; cancelTimer first guarantees only one timer
     * runs after repeated resumes.
     */
    @Override
    public void onActivityResume() {
        update();
        setSecondaryProgress();
        setProgress();

        cancelTimer();

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(createTimerTask(mHandler), 0, UPDATE_TIME_PERIOD_MS);
    }

    @Override
    public void onActivityPause() {
        cancelTimer();
    }

    /**
     * Clearing the owner makes any message still queued, including previous/next, return early and
     * makes the timer task cancel itself.
     */
    @Override
    public void onActivityDestroy() {
        cancelTimer();
        mHandler.removeMessages(MESSAGE_PERFORM_SEEK);
        mHandler.removeMessages(MESSAGE_UPDATE_TIME);
        mHandler.removeMessages(MESSAGE_FADE_OUT);
        mHandler.clearOwner();

        setStreamBridge(null);
    }

    private void updateKeyDescription() {
        mKeyDescriptionAdapter.bind(mChannlesEnabled, mTvGuideEnabled);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The TimerTask runs on the Timer's background thread, so it only posts MESSAGE_UPDATE_TIME
     * and lets the handler update the views.
     */
    private static TimerTask createTimerTask(InternalHandler handler) {
        return new TimerTask() {
            @Override
            public void run() {
                if (handler.getOwner() != null) {
                    handler.sendEmptyMessage(MESSAGE_UPDATE_TIME);
                } else {
                    cancel();
                }
            }
        };
    }

    /**
     * Keeps the time container above its siblings at every stage of the fade in and forces a
     * relayout and redraw.
     */
    private final Animator.AnimatorListener mTimeLineAnimationListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            mTimeContainer.bringToFront();
            mTimeContainer.requestLayout();
            mTimeContainer.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mTimeContainer.bringToFront();
            mTimeContainer.requestLayout();
            mTimeContainer.invalidate();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mTimeContainer.bringToFront();
            mTimeContainer.requestLayout();
            mTimeContainer.invalidate();
        }
    };

    /**
     * Each message first checks that the view is still held; a cleared owner turns it into a
     * no-op.
     */
    private static class InternalHandler extends WeakHandler<PlayerControllerView> {

        private InternalHandler(PlayerControllerView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerControllerView view = getOwner();
            if (view == null) {
                return;
            }

            if (msg.what == MESSAGE_FADE_OUT) {
                view.hide();
            } else if (msg.what == MESSAGE_UPDATE_TIME) {
                view.setSecondaryProgress();
                view.setProgress();
            } else if (msg.what == MESSAGE_PERFORM_SEEK) {
                // Drops any duplicate commit queued behind this one, then seeks, restores the bar
                // and hides the overlay if playing.
                removeMessages(MESSAGE_PERFORM_SEEK);
                view.dispatchSeekInternal();
                view.exitSeekMode();
                view.hide();
            } else if (msg.what == MESSAGE_PREVIOUS) {
                // Previous and next cancel each other, so only one edge event fires per burst of
                // presses.
                removeMessages(MESSAGE_PREVIOUS);
                removeMessages(MESSAGE_NEXT);
                view.dispatchPreviousEvent();
            } else if (msg.what == MESSAGE_NEXT) {
                removeMessages(MESSAGE_PREVIOUS);
                removeMessages(MESSAGE_NEXT);
                view.dispatchNextEvent();
            }
        }
    }

    /**
     * onShow is called from show() when the overlay is visible; onHide after hide() has hidden
     * both parts.
     */
    public interface OnControllerShowListener {

        void onShow();

        void onHide();
    }

    /**
     * onSeek receives a position in milliseconds; onLeftEdge and onRightEdge come from single
     * left/right presses or the media previous/next keys.
     */
    public interface OnPlayingEventListener {

        void onPlay();

        void onPause();

        void onSeek(int position);

        void onReachedEnd();

        void onLeftEdge();

        void onRightEdge();
    }
}
