/*
 * Presenter contract tied to an Android lifecycle: once the presenter is added as an observer,
 * start runs on ON_START and stop runs on ON_STOP.
 */
package ru.vellanix.proximabox.mvp.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface BasePresenter extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stop();
}
