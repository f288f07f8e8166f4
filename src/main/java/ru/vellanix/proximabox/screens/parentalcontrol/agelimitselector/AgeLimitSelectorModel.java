/*
 * Loads the parental-control item for one id and context and publishes it as AgeLimitsData through
 * a behavior relay, so every new subscriber first gets the latest state. The state goes from
 * EMPTY, meaning loading, to either a title with limits or an error, and forceUpdate resets it to
 * EMPTY and reloads. start begins a load only while nothing has been published or requested, and
 * stop does nothing, so a running request survives ON_STOP.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.AgeLimit;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public final class AgeLimitSelectorModel implements AgeLimitSelectorContract.Model {

    private final BehaviorRelay<AgeLimitsData> mAgeLimitsDataRelay = BehaviorRelay.create();
    /**
     * Tracks the in-flight provider request; start checks it so that a duplicate load is avoided.
     */
    private final SubscriptionDisposer mParentalControlItemSubscription = new SubscriptionDisposer();
    private final String mId;
    private final String mContentContext;
    private final ParentalControlProvider mParentalControlProvider;

    public AgeLimitSelectorModel(String id, String contentContext,
                                 ParentalControlProvider parentalControlProvider) {
        mId = id;
        mContentContext = contentContext;
        mParentalControlProvider = parentalControlProvider;
    }

    @Override
    public void forceUpdate() {
        // EMPTY is published first so observers switch to the progress state before the new result
        // arrives.
        mAgeLimitsDataRelay.accept(AgeLimitsData.EMPTY);
        loadParentalControlItem();
    }

    @Override
    public Flowable<AgeLimitsData> ageLimitsData() {
        // LATEST keeps only the newest state for a slow subscriber, so intermediate states may be
        // skipped.
        return mAgeLimitsDataRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void start() {
        // is already loaded or already loading
        if (mAgeLimitsDataRelay.hasValue() || mParentalControlItemSubscription.isSubscribed()) {
            return;
        }
        forceUpdate();
    }

    @Override
    public void stop() {
    }

    private void loadParentalControlItem() {
        final Disposable d = mParentalControlProvider.parentalControlItem(mId, mContentContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onParentalControlItemReceived, this::onParentalControlItemReceivingError);
        mParentalControlItemSubscription.set(d);
    }

    private void onParentalControlItemReceived(Item parentalControlItem) {
        // If no button is named parental_control, the data is reported as an error rather than as
        // empty content.
        final ButtonInfo buttonInfo = ButtonInfo.getButtonByName(parentalControlItem.getButtons(), "parental_control");
        if (buttonInfo != null) {
            final String limitsTitle = buttonInfo.getTitle();
            final Action action = buttonInfo.getAction();
            final Parameters params = action == null ? null : action.getParams();
            // A button with no action or params yields an empty list instead of null, so the
            // presenter shows content with the title and no items.
            final List<AgeLimit> ageLimits = params == null ? Collections.emptyList() : params.getLimits();
            mAgeLimitsDataRelay.accept(new AgeLimitsData(limitsTitle, ageLimits, null));
        } else {
            onParentalControlItemReceivingError(new Throwable("Wrong backend data"));
        }
    }

    private void onParentalControlItemReceivingError(Throwable error) {
        mAgeLimitsDataRelay.accept(new AgeLimitsData(null, null, error));
    }
}
