/*
 * Turns the model's AgeLimitsData stream into screen updates and turns clicks into actors. start
 * subscribes to the stream, maps each value into a progress, content or error UiState and
 * dispatches it to the view. stop disposes both that subscription and any pending click lookup. A
 * click waits for the first data that holds limits, finds the limit whose factory id matches the
 * clicked item, and runs an actor that applies that limit's action and then closes the screen.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import androidx.annotation.NonNull;

import com.octo.android.robospice.persistence.exception.SpiceException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import lombok.Data;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.AgeLimit;
import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class AgeLimitSelectorPresenter implements AgeLimitSelectorContract.Presenter {

    private final SubscriptionDisposer mClickActorSubscription = new SubscriptionDisposer();

    private final SubscriptionDisposer mUiStateSubscription = new SubscriptionDisposer();
    private final AgeLimitSelectorContract.View mView;
    private final AgeLimitSelectorContract.Model mModel;
    private final AgeLimitSelectorContract.ItemFactory mItemFactory;
    private final PlaceholderFactory mPlaceholderFactory;

    public AgeLimitSelectorPresenter(@NonNull AgeLimitSelectorContract.View view,
                                     @NonNull AgeLimitSelectorContract.Model model,
                                     @NonNull AgeLimitSelectorContract.ItemFactory itemFactory,
                                     @NonNull PlaceholderFactory placeholderFactory) {
        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
        mPlaceholderFactory = placeholderFactory;
    }

    @Override
    public void start() {
        subscribeUiState();
    }

    @Override
    public void stop() {
        mClickActorSubscription.dispose();
        mUiStateSubscription.dispose();
    }

    @Override
    public void onItemClick(@NonNull ListItem item) {
        final String id = item.getId();
        // While data is still loading, the filter skips EMPTY and the chain waits for the first
        // value with limits; if no limit matches the clicked id, the chain completes without an
        // actor.
        final Disposable disposable = mModel.ageLimitsData()
                .filter(limitsData -> limitsData.getAgeLimits() != null)
                .map(AgeLimitsData::getAgeLimits)
                .firstElement()
                .flatMapObservable(Observable::fromIterable)
                .filter(ageLimit -> id.equals(mItemFactory.getId(ageLimit)))
                .firstElement()
                .map(AgeLimitSelectorPresenter::buildActor)
                .subscribe(mView::executeActor, RxObserver::onError);
        mClickActorSubscription.set(disposable);
    }

    private void subscribeUiState() {
        final Disposable disposable = mModel.ageLimitsData()
                .map(this::buildUiState)
                .subscribe(this::onUiStateChanged, RxObserver::onError);
        mUiStateSubscription.set(disposable);
    }

    private void onUiStateChanged(UiState uiState) {
        // type comes only from the three constants used in buildUiState, so the default branch is
        // reached only if a new type is added without a case.
        switch (uiState.type) {
            case UiState.ERROR: {
                mView.showError(uiState.errorMessage);
                break;
            }
            case UiState.CONTENT: {
                mView.setTitle(uiState.title);
                mView.setItems(uiState.items);
                mView.showContent();
                break;
            }
            case UiState.PROGRESS: {
                mView.showProgress();
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
    }

    @NonNull
    private UiState buildUiState(@NonNull AgeLimitsData data) {
        final UiState uiState;
        // An error takes priority over any title or limits in the same data.
        if (data.getError() != null) {
            final String errorMessage = getErrorMessage(data.getError());
            uiState = new UiState(UiState.ERROR, null, null, errorMessage);
        } else {
            final String title;
            final List<ListItem> items;
            // Data with both fields null, such as EMPTY, maps to progress; any other data without
            // an error maps to content.
            if (data.getLimitsTitle() != null || data.getAgeLimits() != null) {
                items = mItemFactory.createItems(data.getAgeLimits());
                title = data.getLimitsTitle();
                uiState = new UiState(UiState.CONTENT, title, items, null);
            } else {
                uiState = new UiState(UiState.PROGRESS, null, null, null);
            }
        }
        return uiState;
    }

    private String getErrorMessage(@NonNull Throwable ex) {
        // A SpiceException wraps the real failure, so its cause is inspected. An
        // ApiActionException's message is shown as it is, and anything else is turned into text by
        // the placeholder factory.
        if (ex instanceof SpiceException) {
            ex = ex.getCause();
        }
        return ex instanceof ApiActionException
                ? ex.getMessage()
                : mPlaceholderFactory.create(ex).getText();
    }

    @NonNull
    private static Actor buildActor(@NonNull AgeLimit ageLimit) {
        // The close actor runs after the limit's own action, so the screen finishes once the
        // choice has been applied.
        return ActorFactory.concat(
                ActorFactory.createActor(ageLimit.toAction()),
                ActorFactory.createCloseActor());
    }

    @Data
    private static class UiState {

        static final int PROGRESS = 0;
        static final int CONTENT = 1;
        static final int ERROR = 2;

        final int type;
        final String title;
        final List<ListItem> items;
        final String errorMessage;
    }
}
