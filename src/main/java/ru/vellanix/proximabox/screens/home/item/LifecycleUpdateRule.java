/*
 * Turns a lifecycle into an autoupdate switch: updates are allowed from ON_START until ON_STOP and
 * disallowed before the first start. The relay starts at false, so a new subscriber gets the
 * current state at once, and distinctUntilChanged drops repeated values.
 */
package ru.vellanix.proximabox.screens.home.item;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

public final class LifecycleUpdateRule implements UpdateRule, LifecycleObserver {

    private BehaviorRelay<Boolean> mAutoUpdateAllowed = BehaviorRelay.createDefault(false);

    public LifecycleUpdateRule(@NonNull Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    @Override
    public Observable<Boolean> isAutoupdateAllowed() {
        return mAutoUpdateAllowed.distinctUntilChanged();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        mAutoUpdateAllowed.accept(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        mAutoUpdateAllowed.accept(false);
    }
}
