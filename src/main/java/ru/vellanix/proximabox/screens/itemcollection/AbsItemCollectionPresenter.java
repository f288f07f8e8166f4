/*
 * Drives an item-collection screen by turning the model's stream of ItemsNotification into view
 * calls. start subscribes to that stream, builds a UiState on the computation scheduler and
 * applies it to the view on the main thread as progress, a placeholder or content. Subclasses
 * supply createItems, getId and getOrderId to map model Items to view items of type T. A click
 * looks up the full Item by id in the same stream and runs the actor for its OK event. stop
 * disposes both subscriptions, so no view calls follow it.
 */
package ru.vellanix.proximabox.screens.itemcollection;

import androidx.core.util.ObjectsCompat;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public abstract class AbsItemCollectionPresenter<T> implements ItemCollectionContract.Presenter<T> {

    /**
     * Marks a UiState with no position to select; onUiStateChanged then leaves the selection
     * untouched.
     */
    private static final int NO_POSITION = -1;

    /**
     * Immutable snapshot that is built on the computation thread and handed to the main thread;
     * equality compares all four fields by value.
     */
    public static class UiState<T> {

        /**
         * Type codes read by onUiStateChanged; any other value makes it throw AssertionError.
         */
        public static final int PLACEHOLDER = 0;
        public static final int CONTENT = 1;
        public static final int PROGRESS = 2;

        public final int type;
        public final List<T> items;
        public final Placeholder placeholder;
        /**
         * Index into items of the element to select, or NO_POSITION.
         */
        public final int selectedPosition;

        public UiState(int type, List<T> items, Placeholder placeholder, int selectedPosition) {
            this.type = type;
            this.items = items;
            this.placeholder = placeholder;
            this.selectedPosition = selectedPosition;
        }

//     PMD-OFF
//     CHECKSTYLE:OFF
        protected boolean canEqual(Object other) {
            return other instanceof UiState;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof UiState)) return false;
            final UiState<?> other = (UiState<?>) o;
            // The reverse canEqual check keeps equals symmetric if a subclass overrides canEqual.
            if (!other.canEqual((Object) this)) return false;
            if (this.getType() != other.getType()) return false;
            final Object this$items = this.getItems();
            final Object other$items = other.getItems();
            if (this$items == null ? other$items != null : !this$items.equals(other$items))
                return false;
            final Object this$placeholder = this.getPlaceholder();
            final Object other$placeholder = other.getPlaceholder();
            if (this$placeholder == null ? other$placeholder != null : !this$placeholder.equals(other$placeholder))
                return false;
            if (this.getSelectedPosition() != other.getSelectedPosition()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Each field is folded in with prime 59, and a null field counts as 43, so states that
            // are equal by equals get equal hashes.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getType();
            final Object $items = this.getItems();
            result = result * PRIME + ($items == null ? 43 : $items.hashCode());
            final Object $placeholder = this.getPlaceholder();
            result = result * PRIME + ($placeholder == null ? 43 : $placeholder.hashCode());
            result = result * PRIME + this.getSelectedPosition();
            return result;
        }

        @Override
        public String toString() {
            return "AbsItemCollectionPresenter.UiState(type=" + this.getType() + ", items=" + this.getItems() + ", placeholder=" + this.getPlaceholder() + ", selectedPosition=" + this.getSelectedPosition() + ")";
        }

        public int getType() {
            return this.type;
        }

        public List<T> getItems() {
            return this.items;
        }

        public Placeholder getPlaceholder() {
            return this.placeholder;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }
//     CHECKSTYLE:ON
//     PMD-ON
    }

    private final ItemCollectionContract.View<T,?> mView;
    private final ItemCollectionContract.Model mModel;
    private final PlaceholderFactory mPlaceholderFactory;

    /**
     * Kept so stop can dispose the state stream.
     */
    private final SubscriptionDisposer mItemsNotificationSubscription = new SubscriptionDisposer();
    /**
     * Holds the lookup started by the latest click; it is protected so subclasses can reuse it for
     * their own navigation.
     */
    protected final SubscriptionDisposer mOpenScreenSubscription = new SubscriptionDisposer();

    /**
     * Позицию выбранного элемента достаточно установить один раз, при первом показе содержимого.
     */
    private volatile boolean mShouldSelectPosition = true;

    public AbsItemCollectionPresenter(ItemCollectionContract.View<T,?> view, ItemCollectionContract.Model model, PlaceholderFactory placeholderFactory) {
        mView = view;
        mModel = model;
        mPlaceholderFactory = placeholderFactory;
    }

    @Override
    public void start() {
        // With SimpleItemsModel the relay replays its latest notification on subscribe, so the
        // view is rendered at once.
        subscribeItemsNotification();
    }

    @Override
    public void stop() {
        mItemsNotificationSubscription.dispose();
        mOpenScreenSubscription.dispose();
    }

    // Методы просмотра

    @Override
    public void onItemClick(T item) {
        // The view item carries only an id, so the full Item with its actions is found again in
        // the model stream; the method reference resolves to the private onItemClick(Item)
        // overload.
        Disposable subscription = getItem(getId(item))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onItemClick, RxObserver::onError);
        mOpenScreenSubscription.set(subscription);
    }

    @Override
    public void onPlaceholderButtonClick() {
        // SimpleItemsModel acts on this only while it has a recorded error.
        mModel.retry();
    }

    public void onScrollToStartProgressItem() {
        mModel.loadPrevItems();
    }

    public void onScrollToEndProgressItem() {
        mModel.loadNextItems();
    }

    @Override
    public void onAnchorItemChanged(T item) {
        // A null item, or one without an order id, leaves the model's window unchanged.
        Long orderId = item == null ? null : getOrderId(item);
        if (orderId != null) {
            mModel.setOrderIdInActiveWindow(orderId);
        }
    }

    // Работа с состоянием

    private void subscribeItemsNotification() {
        // buildUiState, and through it the subclass createItems, runs off the main thread; only
        // the view calls run on the main thread.
        Disposable subscription = mModel.itemsNotification()
            .observeOn(Schedulers.computation())
            .map(this::buildUiState)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onUiStateChanged, RxObserver::onError);
        mItemsNotificationSubscription.set(subscription);
    }

    protected void onUiStateChanged(UiState<T> state) {
        switch (state.type) {
            case UiState.PROGRESS: {
                mView.showProgress();
            } break;
            case UiState.PLACEHOLDER: {
                mView.showPlaceholder(state.placeholder);
            } break;
            case UiState.CONTENT: {
                mView.showContent(state.items);
                // Позицию выбранного элемента проставляем только при первом обновлении данных списка,
                // потом пользователь сам управляет прокруткой
                if (state.selectedPosition != NO_POSITION && mShouldSelectPosition) {
                    mView.setSelectedItemPosition(state.selectedPosition);
                    // Cleared only after a position was actually applied, so content that has no
                    // active item leaves selection armed for the next update.
                    mShouldSelectPosition = false;
                }
            } break;
            default: {
                throw new AssertionError();
            }
        }
    }

    // Logic
    protected UiState<T> buildUiState(ItemsNotification itemsNotification) {
        // An error overrides everything else: a notification with both items and an error still
        // yields the placeholder built from that error.
        Throwable ex = itemsNotification.getError();
        if (ex != null) {
            Placeholder placeholder = mPlaceholderFactory.create(ex);
            return new UiState<T>(UiState.PLACEHOLDER, Collections.emptyList(), placeholder, NO_POSITION);
        }

        Item parent = itemsNotification.getParentItem();
        List<Item> items = itemsNotification.getItems();

        // Example: a null parent gives progress; a parent with empty items and hasNextItems true
        // gives progress while more loads; a parent with empty items and neither flag goes on to
        // content and becomes the no-content placeholder.
        boolean showProgress = parent == null
            || ((items == null || items.isEmpty())
                && (itemsNotification.isHasPrevItems() || itemsNotification.isHasNextItems()));

        if (showProgress) {
            return new UiState<>(UiState.PROGRESS, Collections.emptyList(), null, NO_POSITION);
        } else {
            // Items may be null here when a parent is set and neither side has more items.
            return buildContentState(items, itemsNotification.isHasPrevItems(), itemsNotification.isHasNextItems());
        }
    }

    private UiState<T> buildContentState(List<Item> items, boolean hasPrev, boolean hasNext) {
        List<T> uiItems = createItems(items, hasPrev, hasNext);
        int selectedPosition = uiItems.isEmpty() ? NO_POSITION : getSelectedPosition(items, uiItems);
        // createItems may return nothing even for non-empty input; that case shows the no-content
        // placeholder instead of an empty list.
        return uiItems.isEmpty()
            ? new UiState<>(UiState.PLACEHOLDER, Collections.emptyList(), mPlaceholderFactory.createNoContent(), selectedPosition)
            : new UiState<>(UiState.CONTENT, uiItems, null, selectedPosition);
    }

    /**
     * Receives the paging flags along with the model items, so the result can differ depending on
     * whether more items exist on either side.
     */
    protected abstract List<T> createItems(List<Item> items, boolean hasPrev, boolean hasNext);
    /**
     * Must return the id of the source Item, because selection and click lookup match on it.
     */
    protected abstract String getId(T item);
    /**
     * Returning null makes anchor changes for that item ignored.
     */
    protected abstract Long getOrderId(T item);

    /**
     * Возвращает позицию активного элемента если такой имеется, {@link #NO_POSITION} иначе.
     */
    private int getSelectedPosition(List<Item> items, List<T> uiItems) {
        // Example: active item id "b" and view items with ids a, b, c give position 1.
        Item activeItem = Lists.search(items, Item::isActive);
        if (activeItem != null) {
            String activeItemId = activeItem.getId();
            // Если один из элементов активен, берем его позицию
            int position = Lists.indexOf(uiItems, item -> ObjectsCompat.equals(getId(item), activeItemId));
            // The active item may have no view counterpart, which also yields NO_POSITION.
            if (position != -1) {
                return position;
            }
        }
        return NO_POSITION;
    }

    private void onItemClick(Item item) {
        // Items without an OK-event action do nothing when clicked.
        EventInfo eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OK, item.getActions());
        if (eventInfo != null) {
            Actor actor = ActorFactory.createActor(eventInfo.getAction());
            mView.executeActor(actor);
        }
    }

    private Maybe<Item> getItem(String itemId) {
        // Subscribes to the model stream anew and completes on the first matching item;
        // notifications with null items are skipped before flattening.
        return mModel.itemsNotification()
            .filter(itemsNotification -> itemsNotification.getItems() != null)
            .observeOn(Schedulers.computation())
            .flatMapIterable(ItemsNotification::getItems)
            .filter(item -> ObjectsCompat.equals(item.getId(), itemId))
            .firstElement();
    }
}
