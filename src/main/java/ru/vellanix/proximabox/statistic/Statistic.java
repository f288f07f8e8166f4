/*
 * Common contract for event sinks: a category, an action and optional params.
 */
package ru.vellanix.proximabox.statistic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public interface Statistic {

    void report(@NonNull String category, @NonNull String action, @Nullable Map<String, Object> params);
}
