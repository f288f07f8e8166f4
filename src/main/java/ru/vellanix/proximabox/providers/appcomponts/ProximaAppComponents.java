/*
 * Holds the app's shared services, creating each on first request through getOrInit and reusing it
 * afterwards. Both providers are built around the same SpiceManager, so asking for either one
 * first creates and starts that manager.
 */
package ru.vellanix.proximabox.providers.appcomponts;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.providers.billing.ProximaBillingProvider;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.providers.parentalcontrol.ProximaParentalControlProvider;
import ru.vellanix.proximabox.statistic.LifecycleStatistics;
import ru.vellanix.proximabox.utility.function.Supplier;

final class ProximaAppComponents implements AppComponents {

    public ProximaAppComponents(Context context) {
        mContextRef = new WeakReference<>(context.getApplicationContext());
    }

    private final WeakReference<Context> mContextRef;

    private final AtomicReference<SpiceManager> mSpiceManagerRef = new AtomicReference<>();
    private final AtomicReference<BillingProvider> mBillingProviderRef = new AtomicReference<>();
    private final AtomicReference<ParentalControlProvider> mParentalControlProviderRef = new AtomicReference<>();

    /**
     * Throws instead of returning null, so a collected context surfaces as an
     * IllegalStateException from whichever accessor first needs a new SpiceManager.
     */
    private Context getContext() {
        final Context context = mContextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is dead");
        }
        return context;
    }

    @Override
    public SpiceManager spiceManager() {
        return getOrInit(mSpiceManagerRef, this::createSpiceManager);
    }

    private SpiceManager createSpiceManager() {
        final Context context = getContext();
        final SpiceManager spiceManager = new SpiceManager(ApiRetrofitSpiceService.class);
        // The manager is started before getOrInit stores it, so every caller of spiceManager gets
        // a started instance.
        spiceManager.start(context);
        return spiceManager;
    }

    @Override
    public BillingProvider billingProvider() {
        return getOrInit(mBillingProviderRef, this::createBillingProvider);
    }

    private BillingProvider createBillingProvider() {
        // Runs while holding the billing reference's lock, then takes the SpiceManager reference's
        // lock inside spiceManager().
        return new ProximaBillingProvider(spiceManager());
    }

    @Override
    public ParentalControlProvider parentalControlProvider() {
        return getOrInit(mParentalControlProviderRef, this::createParentalControlProvider);
    }

    private ParentalControlProvider createParentalControlProvider() {
        return new ProximaParentalControlProvider(spiceManager());
    }

    @Override
    public LifecycleStatistics lifecycleStatistics() {
        // Unlike the other accessors, nothing is cached here: each call returns a new
        // LifecycleStatistics.
        return new LifecycleStatistics();
    }

    /**
     * Locks on the reference itself, so the null check, creation and store happen once per
     * reference; if the supplier throws, nothing is stored and the next call tries again.
     */
    private static <T> T getOrInit(AtomicReference<T> ref, Supplier<T> supplier) {
        synchronized (ref) {
            T value = ref.get();
            if (value == null) {
                value = supplier.get();
                ref.set(value);
            }
            return value;
        }
    }
}
