/*
 * Turns each event into a VellanixStatisticRequest and hands it to a SpiceManager with a null
 * listener, so this class never sees the result.
 */
package ru.vellanix.proximabox.statistic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.octo.android.robospice.SpiceManager;

import java.util.Map;

import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.VellanixStatisticRequest;

/**
 * Reports every event to the Vellanix backend through a shared SpiceManager.
 */
public final class VellanixStatistic implements Statistic {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the
     * lock.
     */
    private static volatile VellanixStatistic sInstance;

    private final SpiceManager mManager;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both creating it. Using the application context avoids
     * retaining an activity.
     */
    static VellanixStatistic getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VellanixStatistic.class) {
                if (sInstance == null) {
                    sInstance = new VellanixStatistic(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private VellanixStatistic(Context context) {
        mManager = ApiRetrofitSpiceService.getSpiceManager(context);
    }

    @Override
    public void report(@NonNull String category, @NonNull String action, @Nullable Map<String, Object> params) {
        mManager.execute(new VellanixStatisticRequest(category, action, params), null);
    }
}
