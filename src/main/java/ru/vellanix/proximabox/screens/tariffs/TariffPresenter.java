/*
 * Presents the tariff list on top of AbsItemCollectionPresenter. The base class builds the list
 * state from each ItemsNotification. This class adds the parent item's title and subtitle, turns
 * Items into list entries through the injected ItemFactory, and handles back navigation.
 * buildUiState wraps the base state into a TariffUiState and onUiStateChanged casts back to it, so
 * the two overrides must stay paired. Back navigation reads the first notification the model emits
 * and picks an actor from the parent item's back event, falling back to closing the screen.
 */
package ru.vellanix.proximabox.screens.tariffs;

import io.reactivex.disposables.Disposable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.itemcollection.AbsItemCollectionPresenter;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.screens.itemcollection.ItemsNotification;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;

final class TariffPresenter
        extends AbsItemCollectionPresenter<AbstractCollectionItem>
        implements TariffsContract.Presenter {

    private final TariffsContract.View mView;
    private final ItemCollectionContract.Model mModel;
    private final TariffsContract.ItemFactory mItemFactory;

    public TariffPresenter(TariffsContract.View view,
                           ItemCollectionContract.Model model,
                           PlaceholderFactory placeholderFactory,
                           TariffsContract.ItemFactory itemFactory) {

        super(view, model, placeholderFactory);

        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
    }

    @Override
    public void onBackPressed() {
        // firstElement takes one notification and completes, so each back press is resolved once;
        // if nothing has been emitted yet, the press waits for the first notification.
        Disposable messageSubscription = mModel.itemsNotification()
                .firstElement()
                .subscribe(itemsNotification -> {
                            // With no parent item, or when its actions hold no back event, event
                            // stays null and the close actor is used.
                            EventInfo event = itemsNotification.getParentItem() == null
                                    ? null
                                    : EventInfo.getEventForAction(
                                    EventInfo.EVENT_NAME_BACK, itemsNotification.getParentItem().getActions()
                            );
                            Actor actor = event == null
                                    ? ActorFactory.createCloseActor()
                                    : ActorFactory.createActor(event.getAction());
                            mView.executeActor(actor);
                        },
                        RxObserver::onError
                );
        // Kept in mOpenScreenSubscription, the holder inherited from the base class, so its
        // disposal follows that holder.
        mOpenScreenSubscription.set(messageSubscription);
    }

    @Override
    protected void onUiStateChanged(UiState<AbstractCollectionItem> uiState) {
        // The cast holds because buildUiState here always returns a TariffUiState; any other
        // UiState reaching this method would throw ClassCastException.
        TariffUiState tariffUiState = (TariffUiState) uiState;
        mView.setTitle(tariffUiState.title);
        mView.setSubtitle(tariffUiState.subtitle);

        // The header texts are set before the base class applies the list state.
        super.onUiStateChanged(uiState);
    }

    @Override
    protected TariffUiState buildUiState(ItemsNotification itemsNotification) {
        // The base state supplies type, items, placeholder and selected position, and all four are
        // copied unchanged into the tariff state.
        UiState<AbstractCollectionItem> superState = super.buildUiState(itemsNotification);

        Item parentItem = itemsNotification.getParentItem();
        // Both stay null when there is no parent item, and the view then receives null texts.
        String title = null;
        String subtitle = null;
        if (parentItem != null) {
            title = parentItem.getTitle();
            subtitle = parentItem.getSubtitle();
        }

        return new TariffUiState(superState.type, superState.items,
                superState.placeholder, superState.selectedPosition, title, subtitle);
    }

    @Override
    protected String getId(AbstractCollectionItem item) {
        return item.getId();
    }

    @Override
    protected Long getOrderId(AbstractCollectionItem item) {
        // NO_ORDER_ID marks an item without an order id
        return item.getOrderId() == AbstractCollectionItem.NO_ORDER_ID
                ? null
                : Long.valueOf(item.getOrderId());
    }

    @Override
    protected List<AbstractCollectionItem> createItems(
            List<Item> items,
            boolean showHeadProgressItem,
            boolean showTailProgressItem) {

        // The caller decides the two progress flags; building the entries is left to the injected
        // factory.
        return mItemFactory.createItems(items, showHeadProgressItem, showTailProgressItem);
    }

    /**
     * Adds the header texts to the base UiState; both fields are final and set once in the
     * constructor.
     */
    private static final class TariffUiState
            extends AbsItemCollectionPresenter.UiState<AbstractCollectionItem> {

        final CharSequence title;
        final CharSequence subtitle;

        public TariffUiState(int type,
                             List<AbstractCollectionItem> items,
                             Placeholder placeholder,
                             int selectedPosition,
                             CharSequence title,
                             CharSequence subtitle) {

            super(type, items, placeholder, selectedPosition);

            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
