/*
 * Wraps a possibly null value in an RxJava Maybe: null gives an empty Maybe, and any other value
 * gives a Maybe of that one item.
 */
package ru.vellanix.proximabox.utility.rxjava;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Maybe;

public final class RxMaybe {

    public RxMaybe() {

        throw new AssertionError();
    }

    @NonNull
    public static <T> Maybe<T> emptyIfNull(final @Nullable T item) {

        return item == null ? Maybe.empty() : Maybe.just(item);
    }
}
