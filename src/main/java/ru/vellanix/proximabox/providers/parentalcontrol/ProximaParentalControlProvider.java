/*
 * Wraps each parental-control call in a network request run through the SpiceManager and returns
 * it as an Rx type. The three operations that change settings (setting and resetting age
 * restrictions, resetting the pin) push a signal into one static relay on success, and
 * ageRestrictionsChanged lets any caller listen to it. validatePin instead remembers the pin that
 * passed, and lastValidPinCode hands it back later.
 */
package ru.vellanix.proximabox.providers.parentalcontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.rxrelay2.PublishRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.network.requests.PinCodeValidationRequest;
import ru.vellanix.proximabox.network.requests.ResetAgeRestrictionRequest;
import ru.vellanix.proximabox.network.requests.ResetPinCodeRequest;
import ru.vellanix.proximabox.network.requests.SetAgeRestrictionRequest;
import ru.vellanix.proximabox.utility.SpiceUtils;

public final class ProximaParentalControlProvider implements ParentalControlProvider {

    /**
     * Static, so a change made through any provider instance reaches subscribers obtained from any
     * other instance; a PublishRelay does not replay, so a subscriber sees only signals sent after
     * it subscribes.
     */
    private static final PublishRelay<Object> mAgeRestrictionsChangedSignals = PublishRelay.create();
    private static final Object SIGNAL_OBJECT = new Object();

    /**
     * Volatile because it is written in the request's completion callback and may be read from
     * another thread; it stays null until a validation has succeeded.
     */
    private volatile String mLastValidPinCode;

    private final SpiceManager mSpiceManager;

    public ProximaParentalControlProvider(@NonNull SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
    }

    @Override
    @NonNull
    public Completable setAgeRestrictions(@NonNull String ageRestrictionId, @NonNull String pinCode) {
        final SetAgeRestrictionRequest request = new SetAgeRestrictionRequest(ageRestrictionId, pinCode);
        // The request's result value is dropped, so only success or error matters; the signal
        // fires only on success, so a failed request leaves listeners untouched.
        return SpiceUtils.execute(mSpiceManager, request)
                .ignoreElement()
                .doOnComplete(this::notifyAgeRestrictionsChanged);
    }

    @Override
    @NonNull
    public Completable resetAgeRestrictions(@NonNull String pinCode) {
        final ResetAgeRestrictionRequest request = new ResetAgeRestrictionRequest(pinCode);
        return SpiceUtils.execute(mSpiceManager, request)
                .ignoreElement()
                .doOnComplete(this::notifyAgeRestrictionsChanged);
    }

    @Override
    @NonNull
    public Completable resetPinCode(@NonNull String pinCode) {
        final ResetPinCodeRequest request = new ResetPinCodeRequest(pinCode);
        // Resetting the pin sends the same change signal as the age-restriction calls.
        return SpiceUtils.execute(mSpiceManager, request)
                .ignoreElement()
                .doOnComplete(this::notifyAgeRestrictionsChanged);
    }

    @Override
    @NonNull
    public Completable validatePin(@NonNull String pinCode) {
        final PinCodeValidationRequest request = new PinCodeValidationRequest(pinCode);
        // Validation sends no change signal and only records the pin; a later failed validation
        // keeps the previous value.
        return SpiceUtils.execute(mSpiceManager, request)
                .ignoreElement()
                .doOnComplete(() -> mLastValidPinCode = pinCode);
    }

    @Override
    @NonNull
    public Single<Item> parentalControlItem(@NonNull String pinCode, @NonNull String contentIdentity) {
        final ItemRequest alias = ItemRequest.createAliasParentalControl(pinCode, contentIdentity);
        final GetDataRequest request = new GetDataRequest(alias);
        return SpiceUtils.execute(mSpiceManager, request);
    }

    @Override
    @NonNull
    public Flowable<?> ageRestrictionsChanged() {
        // LATEST keeps only the newest pending signal for a slow subscriber, which loses nothing
        // because every signal carries the same object.
        return mAgeRestrictionsChangedSignals.toFlowable(BackpressureStrategy.LATEST);
    }

    @Nullable
    @Override
    public String lastValidPinCode() {
        return mLastValidPinCode;
    }

    private void notifyAgeRestrictionsChanged() {
        mAgeRestrictionsChangedSignals.accept(SIGNAL_OBJECT);
    }
}
