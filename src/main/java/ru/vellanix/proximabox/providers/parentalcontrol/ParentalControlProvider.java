package ru.vellanix.proximabox.providers.parentalcontrol;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import ru.vellanix.proximabox.model.Item;

public interface ParentalControlProvider {

    @CheckResult
    @NonNull
    public Completable setAgeRestrictions(@NonNull String ageRestrictionId, @NonNull String pinCode);

    @CheckResult
    @NonNull
    public Completable resetAgeRestrictions(@NonNull String pinCode);

    @CheckResult
    @NonNull
    public Completable resetPinCode(@NonNull String pinCode);

    /**
     * See {@link ru.vellanix.proximabox.network.requests.PinCodeValidationRequest}
     */
    @CheckResult
    @NonNull
    public Completable validatePin(@NonNull String pinCode);

    /**
     * Loads an item for the given content, with the pin code sent as part of the request.
     */
    @CheckResult
    @NonNull
    public Single<Item> parentalControlItem(@NonNull String pinCode, @NonNull String contentIdentity);

    /**
     * Emits after age restrictions or the pin code have been changed or reset.
     */
    @CheckResult
    @NonNull
    public Flowable<?> ageRestrictionsChanged();

    /**
     * @return Last pin code, which is succeed used for {@link #validatePin(String)}.
     */
    @Nullable
    public String lastValidPinCode();
}
