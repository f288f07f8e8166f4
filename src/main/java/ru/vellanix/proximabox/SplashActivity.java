/*
 * Splash screen that first waits for the device clock to be set, then loads the alias menu item
 * with one delayed retry, then waits for the boot-completed broadcast on a freshly booted device
 * before opening the first screen. onCreate builds these steps into one Rx chain. onStart and
 * onStop register the receiver that feeds a relay read by the boot wait, and onDestroy disposes
 * the chain.
 */
package ru.vellanix.proximabox;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.utility.SpiceUtils;

public final class SplashActivity extends AppCompatActivity {
    private static final int MAX_RETRY_COUNT = 1;

    private static final long REQUEST_DELAY_MS = 2500L;
    private static final long CLOCK_CHECK_DELAY_MS = 1000L;
    private static final long MAX_WAIT_CLOCK_SYNC_TIME_MS = 15000L;

    private static final long MAX_WAIT_TIME_FOR_BOOT_COMPETED_MS = 15000L;
    /**
     * Example: with the permission granted and 30 s of uptime, the chain waits up to 15 s for the
     * broadcast; at 90 s of uptime it does not wait at all.
     */
    private static final long MAX_UPTIME_FOR_BOOT_COMPLETED_MS = TimeUnit.MINUTES.toMillis(1L);

    private final IntentFilter mBootCompletedReceiverIntentFilter
            = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);

    private final BroadcastReceiver mBootCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                mBootCompletedRelay.accept(true);
            }
        }
    };

    /**
     * BehaviorRelay keeps its latest value, so a broadcast that arrives before the boot wait
     * subscribes is still seen.
     */
    private final BehaviorRelay<Boolean> mBootCompletedRelay
            = BehaviorRelay.create();

    private boolean mBootCompletedReceiverRegistered;
    private Disposable mItemDisposable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The clock wait is capped at 15 s and its timeout error is swallowed, so loading goes
        // ahead even with an unset clock; the boot wait starts only once the item arrives. The
        // BiConsumer subscriber runs on both outcomes: after a failed load the item is null and is
        // still passed to the actor.
        mItemDisposable = waitClockSynchronization()
                .timeout(MAX_WAIT_CLOCK_SYNC_TIME_MS, TimeUnit.MILLISECONDS).onErrorComplete()
                .andThen(item())
                .flatMap(delayEmissionUtil(waitBootCompletion()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((item, throwable) ->
                        ActorFactory.createOpenInitialScreenActor(item).execute(SplashActivity.this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (canReceiveBootCompleted(this)) {
            if (!mBootCompletedReceiverRegistered) {
                mBootCompletedReceiverRegistered = true;
                registerReceiver(mBootCompletedReceiver, mBootCompletedReceiverIntentFilter);
            }
        } else {
            // Without the permission no broadcast can arrive, so the relay is set at once;
            // waitBootCompletion skips the wait in that case as well.
            mBootCompletedRelay.accept(true);
        }
    }

    @Override
    protected void onStop() {
        if (mBootCompletedReceiverRegistered) {
            mBootCompletedReceiverRegistered = false;
            unregisterReceiver(mBootCompletedReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending timers and the request, so the actor is not run for a destroyed
        // activity.
        mItemDisposable.dispose();
        mItemDisposable = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    private static boolean canReceiveBootCompleted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED)
                == PackageManager.PERMISSION_GRANTED;
    }

    private Completable waitBootCompletion() {
        // Deferred so that uptime and permission are checked when the item arrives, not when
        // onCreate builds the chain.
        return Completable.defer(() -> {
            //Если система запущена меньше минуты назад то ждем сообщение о запуске до 15 сек
            final long uptimeSinceBoot = SystemClock.elapsedRealtime();
            if (canReceiveBootCompleted(getApplicationContext())
                    && uptimeSinceBoot < MAX_UPTIME_FOR_BOOT_COMPLETED_MS) {
                // Completes on the first true from the relay; after 15 s the timeout error is
                // turned into completion.
                return mBootCompletedRelay
                        .filter(isCompleted -> isCompleted)
                        .firstOrError()
                        .ignoreElement()
                        .timeout(MAX_WAIT_TIME_FOR_BOOT_COMPETED_MS, TimeUnit.MILLISECONDS)
                        .onErrorComplete();
            } else {
                return Completable.complete();
            }
        });
    }

    private Completable waitClockSynchronization() {
        // Polls SystemHelper.isSystemClockReseted, starting after 1000 ms, and completes on the
        // first tick that finds the clock set; the limit comes from the timeout in onCreate.
        return Observable
                .interval(CLOCK_CHECK_DELAY_MS, 0, TimeUnit.MILLISECONDS)
                .map(tick -> !SystemHelper.isSystemClockReseted())
                .filter(timeSet -> timeSet)
                .firstOrError()
                .ignoreElement();
    }

    private Single<Item> item() {
        // Loads the menu item through the app's spice manager; retryWhen resubscribes, which sends
        // the request again, each time shouldRetryItemLoading emits.
        return SpiceUtils.execute(
                Components.appComponents(this).spiceManager(),
                new GetDataRequest(ItemRequest.createAliasMenu(null)))
                .retryWhen(errors -> shouldRetryItemLoading(errors));
    }

    /**
     * Вернет Flowable, который на каждую из первых MAX_RETRY_COUNT ошибок
     * эмитит значение через {@value REQUEST_DELAY_MS} мс, а следующую ошибку пробрасывает,
     * и загрузка в item() заканчивается ошибкой.
     */
    private static Publisher<?> shouldRetryItemLoading(final Flowable<Throwable> errors) {
        // Zipping with range(1, 2) numbers the errors: error 1 maps to a 2500 ms timer and error 2
        // to an error Flowable. flatMap flattens these, so the timer's tick triggers the retry and
        // the error ends it.
        return errors
                .zipWith(Flowable.range(1, MAX_RETRY_COUNT + 1), (error, attempt) ->
                        attempt > MAX_RETRY_COUNT
                                ? Flowable.<Long>error(error)
                                : Flowable.timer(REQUEST_DELAY_MS, TimeUnit.MILLISECONDS))
                .flatMap(delay -> delay);
    }

    private static Function<? super Item, ? extends SingleSource<? extends Item>>
    delayEmissionUtil(final Completable delayer) {
        // The item is held until delayer completes and is then emitted unchanged.
        return item -> delayer.andThen(Single.just(item));
    }
}
