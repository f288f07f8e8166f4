/*
 * Drives the overview list screen on top of the shared item-collection presenter. The base class
 * turns each model ItemsNotification into a UI state; this class adds the parent item's title and
 * total item count to that state. It pushes title and count to the view before the base class
 * handles the list. List rows come from the injected item factory, and row identity and order come
 * from each ListItem's id and orderId. A back press reads the current notification once and hands
 * the view an actor to run.
 */
package ru.vellanix.proximabox.screens.overview;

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
import ru.vellanix.proximabox.screens.overview.entity.ListItem;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;

final class OverviewPresenter extends AbsItemCollectionPresenter<ListItem> implements OverviewContract.Presenter {

    private final OverviewContract.ItemFactory mItemFactory;
    private final OverviewContract.View mView;
    private final ItemCollectionContract.Model mModel;

    public OverviewPresenter(OverviewContract.View view,
                             ItemCollectionContract.Model model,
                             PlaceholderFactory placeholderFactory,
                             OverviewContract.ItemFactory itemFactory) {
        super(view, model, placeholderFactory);
        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
    }

    @Override
    public void onBackPressed() {
        // Takes only the first notification the model emits (firstElement yields a Maybe), so a
        // stream that completes empty runs nothing; errors go to RxObserver.onError.
        Disposable d = mModel.itemsNotification()
                .firstElement()
                .subscribe(notification -> {
                    EventInfo eventInfo;
                    // With no parent item, or a null result from getEventForAction for the back
                    // event, the screen falls back to a close actor; otherwise the back event's
                    // action decides what runs.
                    if(notification.getParentItem() == null) {
                        eventInfo = null;
                    } else {
                        eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_BACK,
                                notification.getParentItem().getActions());
                    }
                    Actor actor = eventInfo == null ? ActorFactory.createCloseActor()
                                                    : ActorFactory.createActor(eventInfo.getAction());
                    mView.executeActor(actor);
                }, RxObserver::onError);
        // The subscription is handed to the inherited mOpenScreenSubscription holder instead of
        // being dropped.
        mOpenScreenSubscription.set(d);
    }

    @Override
    protected void onUiStateChanged(UiState<ListItem> state) {
        // The cast holds only for states built by buildUiState below; title and count are set
        // before super so the view has them before the base class updates the list.
        OverviewUiState overviewUiState = (OverviewUiState) state;
        mView.setTitle(overviewUiState.title);
        mView.setTotalItemsCount(overviewUiState.totalItemsCount);
        super.onUiStateChanged(state);
    }

    @Override
    protected OverviewUiState buildUiState(ItemsNotification itemsNotification) {
        UiState<ListItem> uiState = super.buildUiState(itemsNotification);
        // Defaults for a notification with no parent item: a null title and a count of 0.
        String title = null;
        int totalItemsCount = 0;
        Item parentItem = itemsNotification.getParentItem();
        if (parentItem != null) {
            title = parentItem.getTitle();
            totalItemsCount = parentItem.getItemsCount();
        }
        return new OverviewUiState(uiState.type, uiState.items, uiState.placeholder,
                uiState.selectedPosition, totalItemsCount, title);
    }

    @Override
    protected String getId(ListItem item) {
        return item.getId();
    }

    @Override
    protected Long getOrderId(ListItem item) {
        return item.getOrderId();
    }

    @Override
    protected List<ListItem> createItems(List<Item> items, boolean hasPrev,
                                         boolean hasNext) {
        return mItemFactory.createItems(items, hasPrev, hasNext);
    }

    private static final class OverviewUiState extends UiState<ListItem> {

        final int totalItemsCount;
        final CharSequence title;

        public OverviewUiState(int type, List<ListItem> items, Placeholder placeholder,
                               int selectedPosition, int totalItemsCount, CharSequence title) {
            super(type, items, placeholder, selectedPosition);
            this.totalItemsCount = totalItemsCount;
            this.title = title;
        }
    }
}
