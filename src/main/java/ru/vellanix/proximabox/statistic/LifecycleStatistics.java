/*
 * Tracks whether the app has any live activities and, while it has, reports screen on/off changes
 * and a periodic ping through StatisticHelper. Activity lifecycle callbacks count created minus
 * destroyed activities. The count reaching 1 cancels any pending stop and starts reporting. The
 * count reaching 0 schedules a stop five seconds later, so an activity recreated quickly does not
 * cause a stop and restart. Starting registers a screen receiver on the Application and a
 * five-minute timer, stopping undoes both, and attachToApplication must come first because the
 * other paths use mApplication.
 */
package ru.vellanix.proximabox.statistic;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.vellanix.proximabox.activityextentions.PlayableContext;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public final class LifecycleStatistics {

    /**
     * Grace period between the last activity being destroyed and stop(). A first activity created
     * within it cancels the stop.
     */
    private static final int STOP_DELAY_MS = 5000;

    /**
     * 300000 ms, used by Observable.interval both as the delay before the first ping and as the
     * gap between pings.
     */
    private static final long PING_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    private Application mApplication;

    /**
     * Activities created and not yet destroyed. Only the 0 to 1 and 1 to 0 transitions trigger
     * anything.
     */
    private final AtomicInteger mActivitiesCount = new AtomicInteger();

    /**
     * Holds the ping interval subscription so stop() can cancel it.
     */
    private final SubscriptionDisposer mPingSubscription = new SubscriptionDisposer();

    /**
     * Holds the pending delayed stop so a new first activity or a detach can cancel it.
     */
    private final SubscriptionDisposer mDelayedStopSubscription = new SubscriptionDisposer();

    /**
     * True between start() and stop(). It keeps start() from registering the receiver twice and
     * lets detach stop only when running.
     */
    private boolean mStarted = false;

    /**
     * Last activity seen in onActivityStarted, held weakly so this object does not keep it alive
     * after it finishes.
     */
    @Nullable
    private WeakReference<Activity> mStartedActivity;

    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only the transition from zero starts reporting. Later activities just raise the
            // count.
            if (mActivitiesCount.incrementAndGet() == 1) {
                onFirstActivityCreated();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A newer start replaces the previous one. After switching from A to B, this holds B.
            mStartedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Activity startedActivity = mStartedActivity == null ? null : mStartedActivity.get();
            // Clears only when the stopping activity is the recorded one. When B starts before A
            // stops, A's stop leaves B in place.
            if (startedActivity == activity) {
                mStartedActivity = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mActivitiesCount.decrementAndGet() == 0) {
                onLastActivityDestroyed();
            }
        }
    };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen on is reported as sleep false (ACTION_OFF), and screen off as sleep true
            // (ACTION_ON).
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                StatisticHelper.reportSleep(context, false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                StatisticHelper.reportSleep(context, true);
            }
        }
    };

    public void attachToApplication(@NonNull Application app) {
        // A second attach is ignored, so the callbacks are registered only once.
        if (mApplication != null) {
            return;
        }
        mApplication = app;
        app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public void detachFromApplication() {
        mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        // Cancels any pending stop so it cannot fire after mApplication is cleared below.
        mDelayedStopSubscription.dispose();
        if (mStarted) {
            stop();
        }
        // Clearing this lets attachToApplication work again later.
        mApplication = null;
    }

    private void onFirstActivityCreated() {
        // Cancels a stop scheduled by the last destruction, so reporting continues without a gap
        // when the flag is still set.
        mDelayedStopSubscription.dispose();
        if (!mStarted) {
            start();
        }
    }

    private void onLastActivityDestroyed() {
        scheduleStop();
    }

    private void scheduleStop() {
        // Fires once after 5000 ms. stop() runs on the main thread, like the lifecycle callbacks,
        // and errors go to RxObserver::onError.
        Disposable subscription = Single.timer(STOP_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> stop(), RxObserver::onError);
        mDelayedStopSubscription.set(subscription);
    }

    private void start() {
        mStarted = true;
        registerReceivers();
        startPing();
    }

    private void stop() {
        mStarted = false;
        mApplication.unregisterReceiver(mBroadcastReceiver);
        mPingSubscription.dispose();
    }

    private void registerReceivers() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mApplication.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void startPing() {
        // The first tick comes after five minutes, then one every five minutes, each handled on
        // the main thread.
        Disposable subscription = Observable.interval(PING_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> sendPing(), RxObserver::onError);
        mPingSubscription.set(subscription);
    }

    private void sendPing() {
        boolean isSleep = isSleep(mApplication);
        Activity activity = mStartedActivity == null ? null : mStartedActivity.get();
        // False when no activity is started or the activity does not implement PlayableContext.
        boolean isPlaying = (activity instanceof PlayableContext)
                && ((PlayableContext) activity).isPlaying();
        StatisticHelper.reportPing(mApplication, isSleep, isPlaying);
    }

    private boolean isSleep(@NonNull Context context) {
        PowerManager powerService = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20, and older devices fall back to isScreenOn. Both are
        // negated so that true means asleep.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return !powerService.isInteractive();
        } else {
            return !powerService.isScreenOn();
        }
    }
}
