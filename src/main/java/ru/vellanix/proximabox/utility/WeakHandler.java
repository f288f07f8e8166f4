/*
 * Handler base class that keeps its owner only weakly, so queued messages do not keep the owner
 * alive.
 */
package ru.vellanix.proximabox.utility;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        // Returns null once the owner has been collected or clearOwner was called, so subclasses
        // must check the result.
        return mOwner.get();
    }

    public void clearOwner() {
        mOwner.clear();
    }
}
