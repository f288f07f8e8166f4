/*
 * Sends events to YandexMetrica by action name only, and the category is ignored. Being an enum
 * gives exactly one instance.
 */
package ru.vellanix.proximabox.statistic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yandex.metrica.YandexMetrica;

import java.util.Locale;
import java.util.Map;

public enum YaStatistic implements Statistic {
    INSTANCE;

    public static YaStatistic getInstance() {
        return INSTANCE;
    }

    @Override
    public void report(@NonNull String category, @NonNull String action, @Nullable Map<String, Object> params) {
        // Upper-cases the first letter, so "page" becomes "Page". action must be non-empty for
        // substring(0, 1).
        String actionUp = action.substring(0, 1).toUpperCase(Locale.ROOT) + action.substring(1);
        YandexMetrica.reportEvent(actionUp, params);
    }
}
