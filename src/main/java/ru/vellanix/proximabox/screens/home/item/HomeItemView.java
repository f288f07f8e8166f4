/*
 * A focusable home-screen row that keeps its bound Item fresh through a TapeDataLoader. updateNow
 * requests the item's data. On success the result is rebound and, if the UpdateRule allows it, the
 * next refresh is scheduled after the item's available lifetime; a failure retries after five
 * seconds. Pending requests and timers are cancelled whenever a new one starts or the row is
 * unbound, and the listener and runnable hold the row only weakly so they do not keep it alive.
 * Unhandled centre, right and enter presses become clicks.
 */
package ru.vellanix.proximabox.screens.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public class HomeItemView extends LinearLayout {

    private static final String TAG = "HomeItemView";
    /**
     * Handed the Disposable of each update-rule subscription through doOnSubscribe in
     * setUpdateRule.
     */
    private final SubscriptionDisposer mAutoupdateRuleSubscription = new SubscriptionDisposer();

    @Deprecated
    protected Item mItem;
    private TapeDataLoader mLoader;
    private Runnable mRunnable;
    /**
     * Permits auto-update until setUpdateRule replaces it.
     */
    private UpdateRule mUpdateRule = new DefaultUpdateRule();


    public HomeItemView(final Context context) {
        super(context);

        init();
    }

    private void init() {
        setBaselineAligned(false);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void bind(final Item item) {
        mItem = item;
    }

    public void bindOnlyBounds(final Item item) {
        mItem = item;
    }

    /**
     * Clears the item first, so any load result or timer still in flight finds no bound item and
     * stops; then drops the pending timer and cancels the loader's request.
     */
    public void unbind() {
        mItem = null;

        removeCallbacks(mRunnable);
        mRunnable = null;

        cancelLoader(mLoader);
        mLoader = null;
    }


    private static void cancelLoader(final TapeDataLoader loader) {
        if (loader != null) {
            loader.cancel();
        }
    }

    public HomeItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HomeItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Deprecated
    public final void setLoader(final TapeDataLoader loader) {
        removeCallbacks(mRunnable);
        mRunnable = null;

        // The old loader's request is cancelled before the swap; a bound item is then loaded at
        // once with the new loader.
        cancelLoader(this.mLoader);

        this.mLoader = loader;
        if (mItem != null) {
            updateNow(mItem.getId());
        }
    }

    protected final void updateNow(final String id) {
        removeCallbacks(mRunnable);
        mRunnable = null;

        cancelLoader(this.mLoader);

        // The id check makes a refresh scheduled for a previously bound item do nothing.
        if (mItem != null && mLoader != null && Utility.equalsObjects(mItem.getId(), id)) {
            mLoader.getMainData(mItem, new WeakRequestListener(this));
        }
    }

    private void scheduleUpdate(final String id, long delay) {
        if (mLoader != null) {
            removeCallbacks(mRunnable);
            mRunnable = null;

            // Negative delays become -1 and schedule nothing, and zero loads immediately; for
            // example, a lifetime of 30000 ms posts a refresh 30 s later. Without a loader nothing
            // is scheduled.
            if (delay < 0) {
                delay = -1;
            }
            if (delay > 0) {
                mRunnable = new WeakRunnable(this, id);
                postDelayed(mRunnable, delay);
            } else if (delay == 0) {
                updateNow(id);
            }
        }
    }

    public final void setUpdateRule(UpdateRule updateRule) {
        mUpdateRule = updateRule;

        // Each value the rule emits triggers either onAutoupdateEnabled or onAutoupdateDisabled.
        mUpdateRule.isAutoupdateAllowed()
                .doOnSubscribe(mAutoupdateRuleSubscription)
                .subscribe(allowed -> {
                    if (allowed) {
                        onAutoupdateEnabled();
                    } else {
                        onAutoupdateDisabled();
                    }
                });
    }

    protected void onAutoupdateEnabled() {
        if (mItem != null) {
            // The item's available lifetime is the delay, so a lifetime of 0 loads now and a
            // negative one schedules nothing.
            scheduleUpdate(mItem.getId(), mItem.getAvailableLifeTimeMs());
        }
    }

    protected void onAutoupdateDisabled() {
        // Nothing to do by default
    }

    protected boolean isAutoupdateAllowed() {
        // Waits for the rule's first value, returning false when no rule is set.
        return mUpdateRule != null && mUpdateRule.isAutoupdateAllowed().blockingFirst();
    }

    private static final class WeakRequestListener implements RequestListener<Item> {
        private final WeakReference<HomeItemView> mOwner;

        public WeakRequestListener(final HomeItemView owner) {
            mOwner = new WeakReference<HomeItemView>(owner);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            final HomeItemView master = mOwner.get();
            if (master != null && master.mItem != null) {
                // A cancelled request was replaced or dropped on purpose, so only other failures
                // retry, after 5000 ms, and only while the row is alive and bound.
                if (spiceException instanceof RequestCancelledException) {
                    // DO NOTHING IF REQUEST WAS CANCELLED
                } else {
                    master.scheduleUpdate(master.mItem.getId(), 5 * 1000);
                }
            }
        }

        @Override
        public void onRequestSuccess(final Item result) {
            final HomeItemView master = mOwner.get();
            // A result for an id other than the currently bound item is discarded, since the row
            // may have been rebound meanwhile.
            if (master != null && master.mItem != null && Utility.equalsObjects(master.mItem.getId(), result.getId())) {
                master.bind(result);

                if (master.isAutoupdateAllowed()) {
                    master.scheduleUpdate(result.getId(), result.getAvailableLifeTimeMs());
                }
            }
        }
    }

    private static final class WeakRunnable implements Runnable {

        private final WeakReference<HomeItemView> mOwner;
        private final String mId;

        public WeakRunnable(final HomeItemView owner, final String id) {
            mOwner = new WeakReference<HomeItemView>(owner);
            mId = id;
        }

        @Override
        public void run() {
            // If the row has been collected, the refresh is dropped.
            final HomeItemView master = mOwner.get();
            if (master != null) {
                master.updateNow(mId);
            }
        }

    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        final boolean result = super.dispatchKeyEvent(event);
        // Only presses the children did not consume, and only the first down event of a press
        // rather than its repeats, are turned into a click.
        if (!result) {
            final int action = event.getAction();
            final int repeatCount = event.getRepeatCount();
            if (repeatCount == 0 && action == KeyEvent.ACTION_DOWN) {
                final int keyCode = event.getKeyCode();
                {// clicks
                    if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
                            || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode
                            || KeyEvent.KEYCODE_ENTER == keyCode) {

                        performClick();
                        return true;
                    }
                }
            }
        }
        return result;
    }

}
