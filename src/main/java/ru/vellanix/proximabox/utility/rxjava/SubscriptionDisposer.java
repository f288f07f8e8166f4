/*
 * Keeps at most one live RxJava subscription. Each new Disposable replaces the held one and
 * disposes it, and dispose() clears and disposes the current one. As a Consumer of Disposable,
 * accept routes into set.
 */
package ru.vellanix.proximabox.utility.rxjava;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscriptionDisposer implements Consumer<Disposable> {

    private final AtomicReference<Disposable> mDisposableRef = new AtomicReference<>();

    public void set(final Disposable disposable) {

        // getAndSet swaps atomically, so with racing calls each replaced value is returned to
        // exactly one caller and disposed once.
        final Disposable existingDisposable = mDisposableRef.getAndSet(disposable);
        if (existingDisposable != null) {
            existingDisposable.dispose();
        }
    }

    @Override
    public void accept(final Disposable disposable) throws Exception {

        set(disposable);
    }

    public boolean isSubscribed() {

        final Disposable disposable = mDisposableRef.get();
        // False when nothing is held, or when the held subscription has already ended or was
        // disposed elsewhere.
        return disposable != null && !disposable.isDisposed();
    }

    public void dispose() {

        final Disposable disposable = mDisposableRef.getAndSet(null);
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
