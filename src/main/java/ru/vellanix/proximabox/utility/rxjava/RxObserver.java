/*
 * Holds no-op callbacks for RxJava. A shared CompletableObserver drops subscription, completion
 * and error signals, and the static ignore and onError methods have signatures that fit method
 * references to no-op actions and consumers.
 */
package ru.vellanix.proximabox.utility.rxjava;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public final class RxObserver {

    private static final String TAG = RxObserver.class.getSimpleName();

    /**
     * One stateless instance can be shared by any number of subscriptions because no callback
     * keeps state; errors passed to it are dropped silently.
     */
    public static final CompletableObserver COMPLETABLE = new CompletableObserver() {

        @Override
        public void onSubscribe(Disposable d) {
            //ignore
        }

        @Override
        public void onComplete() {
            //ignore
        }

        @Override
        public void onError(Throwable e) {
            //ignore
        }
    };

    private RxObserver() {

        throw new AssertionError();
    }

    public static void ignore() {
        // Do nothing
    }

    public static void ignore(Object object) {
        // Do nothing
    }

    public static void onError(Throwable error) {
        // Do nothing
    }

}
