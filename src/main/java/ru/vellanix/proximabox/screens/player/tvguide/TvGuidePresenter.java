/*
 * Drives the TV guide view from the model's notifications. It combines them with a 1.5 s timer,
 * builds a UiState (placeholder, progress, or content with a selected position) on a computation
 * thread, and renders it on the main thread. The shown category is derived from the first item's
 * subtype: programs, channels or other. It sets the button mode and decides where back goes:
 * programs to channels to categories, then exit. Clicking a program runs its OK action; clicking
 * anything else loads its children. Each navigation disposes the notification subscription, has
 * the model load, then resubscribes with selection re-armed.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

import androidx.core.util.ObjectsCompat;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.actors.EmptyActor;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.screens.tv.list.ItemFactory;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.screens.tv.list.entity.OrderableListItem;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class TvGuidePresenter implements TvGuideContract.Presenter {

    /**
     * The timer re-emits the latest notification this often. The state is rebuilt for TV guide
     * content; for other categories, repeats are dropped by shouldSkipUpdate.
     */
    private static final long STATE_UPDATE_INTERVAL_MS = 1500;

    private final TvGuideContract.View mView;
    private final TvGuideContract.Model mModel;
    private final PlaceholderFactory mPlaceholderFactory;
    private final ItemFactory mItemFactory;
    private final SubscriptionDisposer mItemsNotificationSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mOpenScreenSubscription = new SubscriptionDisposer();

    /**
     * Read in buildUiState on a computation thread and written on the main thread.
     */
    private volatile String mTargetItemId;
    /**
     * True until a content state with a position has been applied, so later refreshes do not move
     * the selection the user made.
     */
    private volatile boolean mShouldSelectPosition = true;

    private Category mCategory;

    // Запись хранится до тех пор, пока не придут элементы для данной категории, после чего она
    // обнуляется. Это необходимо для того, чтобы вышеуказанная категория была использована
    // как новая текущая даже в случае ошибки при переключении.
    private Category mPossibleCategory;

    public TvGuidePresenter(final TvGuideContract.View view, final TvGuideContract.Model model,
            final PlaceholderFactory placeholderFactory, final ItemFactory listItemFactory) {
        mView = view;
        mModel = model;
        mPlaceholderFactory = placeholderFactory;
        mItemFactory = listItemFactory;
    }

    @Override
    public void start() {
        subscribeItemsNotification();
    }

    @Override
    public void stop() {
        mItemsNotificationSubscription.dispose();
        mOpenScreenSubscription.dispose();
    }

    @Override
    public void onItemClick(final ListItem listItem) {
        // Finds the clicked item by id in the model's notifications, off the main thread.
        getItem(listItem.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mOpenScreenSubscription)
                .subscribe(this::onItemClick, RxObserver::onError);
    }

    @Override
    public void onBackPressed() {
        boolean needExit = false;

        mItemsNotificationSubscription.dispose();
        // The current collection id becomes the target for the parent list, so an entry with that
        // id there gets selected.
        mTargetItemId = mModel.getItemsCollectionId();

        // mPossibleCategory is used while it is set, so back presses before the parent's items
        // arrive, or after a failed load, keep stepping up. Example: TV_GUIDE, then back loads
        // channels; back again before they arrive loads categories.
        final Category category = mPossibleCategory == null ? mCategory : mPossibleCategory;
        if (category == Category.TV_GUIDE) {
            mPossibleCategory = Category.CHANNELS;
            mModel.loadChannels(mTargetItemId);
        } else if (category == Category.CHANNELS) {
            mPossibleCategory = Category.CATEGORIES;
            mModel.loadChannelCategories(mTargetItemId);
        } else {
            needExit = true;
        }

        if (!needExit) {
            mShouldSelectPosition = true;
            subscribeItemsNotification();
        } else {
            // At CATEGORIES, or before any category is known, back closes the screen.
            mView.executeActorAndCloseScreen(new EmptyActor(null));
        }
    }

    @Override
    public void onPlaceholderButtonClick() {
        mModel.retry();
    }

    @Override
    public void onScrollToStartProgressItem() {
        mModel.loadPrevItems();
    }

    @Override
    public void onScrollToEndProgressItem() {
        mModel.loadNextItems();
    }

    @Override
    public void onAnchorItemChanged(final ListItem listItem) {
        // Only orderable items carry an order id for the provider's window.
        if (listItem instanceof OrderableListItem) {
            final OrderableListItem orderable = (OrderableListItem) listItem;
            final Long orderId = orderable.getOrderId();
            mModel.setOrderIdInActiveWindow(orderId);
        }
    }

    /**
     * Initial target to select in the first content state.
     */
    void setTargetItemId(final String targetItemId) {
        mTargetItemId = targetItemId;
    }

    private void subscribeItemsNotification() {
        final Flowable<ItemsNotification> itemsNotifications = mModel.itemsNotification()
                .doOnNext(this::changeContentCategoryIfNeeded);

        final Flowable<Long> timer =
                Flowable.interval(0, STATE_UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS);

        // combineLatest fires on either source and the lambda drops the tick, so every 1500 ms the
        // latest notification is emitted again.
        final Flowable<UiState> uiStates = Flowable.combineLatest(itemsNotifications, timer,
                (items, interval) -> items)
                .observeOn(Schedulers.computation())
                .distinctUntilChanged(TvGuidePresenter::shouldSkipUpdate)
                .map(this::buildUiState);

        final Disposable subscription = uiStates.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUiStateChanged, RxObserver::onError);
        mItemsNotificationSubscription.set(subscription);
    }

    private void onUiStateChanged(final UiState state) {
        switch (state.type) {
            case UiState.CONTENT:
                mView.showContent(state.items);
                // Selects only once per navigation. The target is then cleared, so later rebuilds
                // fall back to the current or active item.
                if (state.selectedPosition != null && mShouldSelectPosition) {
                    mView.setSelectedItemPosition(state.selectedPosition);
                    mShouldSelectPosition = false;
                    mTargetItemId = null;
                }
                break;
            case UiState.PLACEHOLDER:
                mView.showPlaceholder(state.placeholder);
                break;
            case UiState.PROGRESS:
                mView.showProgress();
                break;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Order: an error gives a placeholder and the items are ignored. An empty or null list with
     * any direction pending gives progress. Otherwise list items are built, and an empty result
     * gives the no-content placeholder.
     */
    private UiState buildUiState(final ItemsNotification notification) {
        final Throwable exception = notification.getError();

        if (exception != null) {
            final Placeholder placeholder = mPlaceholderFactory.create(exception);
            return new UiState(UiState.PLACEHOLDER, Collections.emptyList(), placeholder, null);
        }

        final List<Item> items = notification.getItems();

        final boolean showProgressStub = (items == null || items.isEmpty())
                && (notification.isHasPrevItems() || notification.isHasNextItems());
        if (showProgressStub) {
            return new UiState(UiState.PROGRESS, Collections.emptyList(), null, null);
        }

        // Размер списков items и listItems может различаться.
        final List<ListItem> listItems = mItemFactory.createItems(
                items, notification.isHasPrevItems(), notification.isHasNextItems());

        final Integer selectedPosition =
                listItems.isEmpty() ? null : getSelectedPosition(items, listItems, mTargetItemId);

        return listItems.isEmpty()
                ? new UiState(UiState.PLACEHOLDER, Collections.emptyList(),
                mPlaceholderFactory.createNoContent(), selectedPosition)
                : new UiState(UiState.CONTENT, listItems, null, selectedPosition);
    }

    private void changeContentCategoryIfNeeded(final ItemsNotification notification) {
        // Empty items give null, so the previous category stays. A change clears mPossibleCategory
        // because items for a category have arrived.
        final Category category = getContentCategory(notification);
        if (category != null && category != mCategory) {
            mCategory = category;
            mPossibleCategory = null;

            switch (category) {
                case TV_GUIDE:
                    mView.setButtonMode(ButtonMode.BACK);
                    break;
                case CHANNELS:
                    mView.setButtonMode(ButtonMode.BACK);
                    break;
                case CATEGORIES:
                    mView.setButtonMode(ButtonMode.EXIT);
                    break;
                default:
                    throw new AssertionError();
            }

            mView.setContentCategory(category);
        }
    }

    private void onItemClick(final Item item) {
        // For a program, the screen closes only if it has an OK action; otherwise the click does
        // nothing.
        if (item.getSubtype() == Item.Subtype.PROGRAM) {
            final EventInfo event = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OK,
                    item.getActions());
            if (event != null) {
                mView.executeActorAndCloseScreen(ActorFactory.createActor(event.getAction()));
            }
            return;
        }

        // Drill-down: the child list has no target, so selection falls back to the current, active
        // or first item.
        mItemsNotificationSubscription.dispose();
        mShouldSelectPosition = true;
        mTargetItemId = null;
        mModel.loadItems(item.getId(), null, item.getContext());
        subscribeItemsNotification();
    }

    private Maybe<Item> getItem(final String id) {
        // If the id is not in the current list, this keeps waiting for a later notification that
        // contains it.
        return mModel.itemsNotification()
                .filter(notification -> notification.getItems() != null)
                .observeOn(Schedulers.computation())
                .flatMapIterable(ItemsNotification::getItems)
                .filter(item -> ObjectsCompat.equals(item.getId(), id))
                .firstElement();
    }

    @SuppressWarnings("PMD.SimplifiableIfStatement")
    private int getSelectedPosition(final List<Item> items, final List<ListItem> listItems,
            final String targetItemId) {

        if (targetItemId != null) {
            final int listItemIndex = Lists.indexOf(listItems,
                    item -> ObjectsCompat.equals(item.getId(), targetItemId));
            if (listItemIndex != -1) {
                return listItemIndex;
            }
        }

        if (items.get(0).getSubtype() == Item.Subtype.PROGRAM) {
            String currentItemId = mModel.getCurrentItemId(items);
            if (currentItemId == null) {
                final long now = ServerTimeProvider.now();
                final int itemIndexBeforeNow = Lists.lastIndexOf(items, item -> now > item.getFinish());
                currentItemId = itemIndexBeforeNow == -1 ? null : items.get(itemIndexBeforeNow).getId();
            }
            final String currentId = currentItemId;
            final int currentItemIndex = currentId == null ? -1
                    : Lists.indexOf(listItems,
                    item -> ObjectsCompat.equals(item.getId(), currentId));
            if (currentItemIndex != -1) {
                return currentItemIndex;
            }
        }

        final Item activeItem = Lists.search(items, Item::isActive);
        if (activeItem != null) {
            final String id = activeItem.getId();
            final int activeItemIndex = Lists.indexOf(listItems,
                    item -> ObjectsCompat.equals(item.getId(), id));
            if (activeItemIndex != -1) {
                return activeItemIndex;
            }
        }

        return 0;
    }

    /**
     * The first item decides: PROGRAM gives TV_GUIDE, CHANNEL gives CHANNELS, any other subtype
     * gives CATEGORIES, and an empty list gives null.
     */
    private static Category getContentCategory(final ItemsNotification notification) {
        final List<Item> items = notification.getItems();
        final Item.Subtype subtype = items.isEmpty() ? null : items.get(0).getSubtype();
        if (subtype == Item.Subtype.PROGRAM) {
            return Category.TV_GUIDE;
        } else if (subtype == Item.Subtype.CHANNEL) {
            return Category.CHANNELS;
        }
        return subtype == null ? null : Category.CATEGORIES;
    }

    @SuppressWarnings("PMD.SimplifiableIfStatement")
    private static boolean shouldSkipUpdate(final ItemsNotification prev,
            final ItemsNotification next) {

        if (prev == null || next == null) {
            return false;
        }

        // Во всех режимах, кроме телепрограммы, одно и то же уведомление
        // повторно не обрабатывается.
        if (prev == next) {
            return getContentCategory(next) != Category.TV_GUIDE;
        }

        return false;
    }

    /**
     * Immutable render state. type is PLACEHOLDER, CONTENT or PROGRESS. placeholder is set only
     * for PLACEHOLDER, and selectedPosition may be null.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    private static class UiState {

        private static final int PLACEHOLDER = 0;
        private static final int CONTENT = 1;
        private static final int PROGRESS = 2;

        private final int type;
        private final List<ListItem> items;
        private final Placeholder placeholder;
        private final Integer selectedPosition;

        public UiState(final int type, final List<ListItem> items, final Placeholder placeholder,
                final Integer selectedPosition) {
            this.type = type;
            this.items = items;
            this.placeholder = placeholder;
            this.selectedPosition = selectedPosition;
        }
    }
}
