/*
 * Declares the shared services the app hands out: a SpiceManager for network requests, billing and
 * parental-control providers, and lifecycle statistics, each through one accessor.
 */
package ru.vellanix.proximabox.providers.appcomponts;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.statistic.LifecycleStatistics;

public interface AppComponents {
    SpiceManager spiceManager();

    BillingProvider billingProvider();

    ParentalControlProvider parentalControlProvider();

    LifecycleStatistics lifecycleStatistics();
}
