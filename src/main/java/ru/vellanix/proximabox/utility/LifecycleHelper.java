/*
 * Registers one to seven lifecycle observers on an owner's lifecycle in a single call, with one
 * overload per observer count. Each overload reads the owner's lifecycle once and adds the
 * observers strictly in argument order, so the first argument is always registered first. The
 * class holds no state and cannot be instantiated.
 */
package ru.vellanix.proximabox.utility;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleHelper {

    private LifecycleHelper() {
        // Thrown so that even a reflective call to the private constructor fails; the class only
        // holds static methods.
        throw new AssertionError();
    }

    /**
     * Same as calling addObserver on the lifecycle directly; an observer added after the owner has
     * moved past its initial state is brought up to the current state during this call, so its
     * callbacks may run before this method returns.
     */
    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1) {
        owner.getLifecycle().addObserver(observer1);
    }

    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1, LifecycleObserver observer2) {
        // The lifecycle is read once and reused, so every observer in the call is attached to the
        // same lifecycle object.
        Lifecycle lifecycle = owner.getLifecycle();
        // The calls keep argument order because the lifecycle orders its callbacks by registration
        // order.
        lifecycle.addObserver(observer1);
        lifecycle.addObserver(observer2);
    }


    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1, LifecycleObserver observer2,
                                    LifecycleObserver observer3) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer1);
        lifecycle.addObserver(observer2);
        lifecycle.addObserver(observer3);
    }

    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1, LifecycleObserver observer2,
                                    LifecycleObserver observer3, LifecycleObserver observer4) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer1);
        lifecycle.addObserver(observer2);
        lifecycle.addObserver(observer3);
        lifecycle.addObserver(observer4);
    }

    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1, LifecycleObserver observer2,
                                    LifecycleObserver observer3, LifecycleObserver observer4,
                                    LifecycleObserver observer5) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer1);
        lifecycle.addObserver(observer2);
        lifecycle.addObserver(observer3);
        lifecycle.addObserver(observer4);
        lifecycle.addObserver(observer5);
    }

    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1, LifecycleObserver observer2,
                                    LifecycleObserver observer3, LifecycleObserver observer4,
                                    LifecycleObserver observer5, LifecycleObserver observer6) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer1);
        lifecycle.addObserver(observer2);
        lifecycle.addObserver(observer3);
        lifecycle.addObserver(observer4);
        lifecycle.addObserver(observer5);
        lifecycle.addObserver(observer6);
    }

    /**
     * Largest overload; a longer list needs two calls, and the second call's observers are
     * registered after all of the first call's.
     */
    public static void addObservers(LifecycleOwner owner, LifecycleObserver observer1, LifecycleObserver observer2,
                                    LifecycleObserver observer3, LifecycleObserver observer4,
                                    LifecycleObserver observer5, LifecycleObserver observer6,
                                    LifecycleObserver observer7) {
        Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer1);
        lifecycle.addObserver(observer2);
        lifecycle.addObserver(observer3);
        lifecycle.addObserver(observer4);
        lifecycle.addObserver(observer5);
        lifecycle.addObserver(observer6);
        lifecycle.addObserver(observer7);
    }
}
