/*
 * Turns the model's stream of collection notifications into UI states and pushes them to the view,
 * and turns list clicks and settled focus changes into actions on the model or the view. start()
 * subscribes the state stream and the focus stream. The state is built on the computation
 * scheduler and applied on the main thread. Each applied state replaces mVisibleCollectionIds and
 * switches model autoupdate on for the shown collections and off for the rest, and stop() switches
 * it off again. Clicks, settled focus and focus loss all resolve their target through the same
 * mInteractionResolverSubscription holder.
 */
package ru.vellanix.proximabox.screens.tv;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.tv.list.ItemFactory;
import ru.vellanix.proximabox.screens.tv.list.entity.ItemType;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.screens.tv.list.entity.OrderableListItem;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class TvPresenter implements TvContract.Presenter {

    /**
     * Количество отображаемых на экране коллекций
     */
    private static final int COLLECTIONS_PER_SCREEN = 2;
    /**
     * Интервал, используемый для дебонсинга фокуса в списке
     */
    private static final int FOCUSED_ITEM_DEBOUNCE_MS = 700;
    /**
     * Лимит, при котором event по фокусу в списке воспринимается, как отсутствие фокуса в списке
     */
    private static final int NO_FOCUS_DEBOUNCE_MS = 100;

    @NonNull
    private final TvContract.View mView;

    @NonNull
    private final TvContract.Model mModel;

    @NonNull
    private final ItemFactory mItemFactory;

    @NonNull
    private final PlaceholderFactory mPlaceholderFactory;

    /**
     * Holds the subscription to the model's collection notifications; set in subscribeUiState and
     * disposed in stop().
     */
    private final SubscriptionDisposer mStateSubscription = new SubscriptionDisposer();
    /**
     * Shared by clicks, focused-item handling and the no-focus check, so each of these
     * interactions goes through this one holder.
     */
    private final SubscriptionDisposer mInteractionResolverSubscription = new SubscriptionDisposer();
    /**
     * Holds the debounced focus pipeline built in subscribeFocusedItems; disposed in stop().
     */
    private final SubscriptionDisposer mFocusedItemsSubscription = new SubscriptionDisposer();

    /**
     * Receives one event per focus change from onItemFocusChanged, with NO_ITEM standing for focus
     * leaving an item.
     */
    private final PublishRelay<FocusedListItem> mFocusedListItemsRelay = PublishRelay.create();

    /**
     * Ids of the collections in the last applied UI state; read by executeItemActor to skip
     * reopening a list already on screen, and by disableAutoupdate.
     */
    private List<String> mVisibleCollectionIds = new ArrayList<>();
    private final boolean mInitialContentViewExpanded;

    public TvPresenter(@NonNull TvContract.View view, @NonNull TvContract.Model model, @NonNull ItemFactory itemFactory, @NonNull PlaceholderFactory placeholderFactory, int originCollectionsCount) {
        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
        mPlaceholderFactory = placeholderFactory;
        // For example, 2 or more origin collections give true and 1 gives false; used for progress
        // states and while the collection hierarchy is not resolved.
        mInitialContentViewExpanded = originCollectionsCount >= COLLECTIONS_PER_SCREEN;
    }

    @Override
    public void start() {
        // The UI state subscription is made before the focus pipeline, so focus events act on a
        // screen that already receives model updates.
        subscribeUiState();
        subscribeFocusedItems();
    }

    @Override
    public void stop() {
        // mVisibleCollectionIds is kept, so disableAutoupdate below still knows which collections
        // to switch off.
        mStateSubscription.dispose();
        mFocusedItemsSubscription.dispose();
        // Отключаем автообновление всех видимых коллекций, когда UI становится недоступен
        disableAutoupdate();
    }

    @Override
    public void onPlaceholderButtonClick() {
        mModel.retry();
    }

    @Override
    public void onItemClick(@NonNull String collectionId, @NonNull ListItem item) {
        // A plain click prefers the OK action and runs any action type.
        mInteractionResolverSubscription.set(itemDescription(collectionId, item.getId())
                .subscribe(itemDescription -> executeItemActor(itemDescription.item, itemDescription.itemDepth, false, false)));
    }

    @Override
    public void onForwardClick(@NonNull String collectionId, @NonNull ListItem item) {
        // Forward prefers the open/description action and runs only list and description actions.
        mInteractionResolverSubscription.set(itemDescription(collectionId, item.getId())
                .subscribe(itemDescription -> executeItemActor(itemDescription.item, itemDescription.itemDepth, true, true)));
    }

    @Override
    public void onItemFocusChanged(@NonNull String collectionId, @NonNull ListItem item, boolean hasFocus) {
        // A loss of focus followed within NO_FOCUS_DEBOUNCE_MS by a new focus is dropped by the
        // first debounce in subscribeFocusedItems.
        final FocusedListItem focusedListItem = hasFocus ? new FocusedListItem(item.getId(), collectionId) : FocusedListItem.NO_ITEM;
        mFocusedListItemsRelay.accept(focusedListItem);
    }

    @Override
    public void onBackPressed() {
        mModel.popLastItemsCollection();
    }

    @Override
    public void onScrollToStartProgressItem(@NonNull String collectionId) {
        mModel.loadPrevItems(collectionId);
    }

    @Override
    public void onScrollToEndProgressItem(@NonNull String collectionId) {
        mModel.loadNextItems(collectionId);
    }

    @Override
    public void onAnchorItemChanged(@NonNull String collectionId, @NonNull ListItem item) {
        // Items that are not orderable leave the active window unchanged; a null orderId is passed
        // on as is.
        if (item instanceof OrderableListItem) {
            @Nullable Long orderId = ((OrderableListItem) item).getOrderId();
            mModel.setOrderIdInActiveWindow(collectionId, orderId);
        }
    }

    /**
     * @param itemDepth          Глубина коллекции, считая с последней, в которой лежит выполняемая сущность
     * @param openFirst          Если true, выполнится action с названием {@link EventInfo#EVENT_NAME_OPEN_DESCRIPTION}
     *                           или с кнопкой "open".
     *                           Иначе выполнится action с названием {@link EventInfo#EVENT_NAME_OK}.
     * @param ignoreOtherActions Если true, будут выполнены только actor'ы списков и описания
     */
    private void executeItemActor(Item item, int itemDepth, boolean openFirst, boolean ignoreOtherActions) {
        // Chooses one action, then dispatches it by type. itemDepth is 0 for the last collection
        // and is passed on to popAndLoadItems.
        @Nullable Action action = null;

        if (item.getSubtype() == Item.Subtype.PROGRAM) {
            // Для телепередач вместо действия нужно брать action для "Описание"
            EventInfo eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OPEN_DESCRIPTION, item.getActions());
            action = eventInfo != null ? eventInfo.getAction() : null;
        } else {
            ButtonInfo button = ButtonInfo.getButtonByName(item.getButtons(), "open");
            action = button != null ? button.getAction() : null;
        }
        // The OK action replaces the candidate when openFirst is false or no candidate exists, but
        // only if an OK event exists. For example, a plain click on an item with an "open" button
        // and no OK event still runs the button's action.
        if (!openFirst || action == null) {
            EventInfo eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OK, item.getActions());
            @Nullable Action okAction = eventInfo != null ? eventInfo.getAction() : null;
            if (okAction != null) {
                action = okAction;
            }
        }

        if (action != null) {
            Actor actor;
            Parameters params = action.getParams();
            String actionType = action.getAction();
            // An open_list action without params is not handled here and falls through to the last
            // branch, so it runs as an actor only when other actions are allowed.
            if (ObjectsCompat.equals(actionType, "open_list") && params != null) {
                String collectionId = params.getId();
                // A list already visible is not reloaded, so focusing an item whose list is
                // already open on screen does nothing.
                if (!mVisibleCollectionIds.contains(collectionId)) {
                    mModel.popAndLoadItems(itemDepth, collectionId, params.getContext());
                }
            } else if (ObjectsCompat.equals(actionType, "open_item_description")) {
                actor = ActorFactory.createActor(action);
                mView.executeActor(actor);
            } else if (!ignoreOtherActions) {
                actor = ActorFactory.createActor(action);
                mView.executeActor(actor);
            }
        }
    }

    private void onUiStateUpdated(@NonNull UiState state) {
        // Runs for every state type; progress and placeholder states carry an empty id list, so
        // all previously visible collections lose autoupdate.
        onVisibleCollectionsIdsChanged(state.visibleCollectionIds);
        switch (state.type) {
            case UiState.CONTENT:
                mView.showContent(state.collections, state.isContentViewExpanded);
                break;
            case UiState.PLACEHOLDER:
                mView.showPlaceholder(state.placeholder);
                break;
            case UiState.PROGRESS:
                mView.showProgress();
                break;
            default:
                // Reached only if a UiState type outside the three constants is built.
                throw new AssertionError();
        }
    }

    /**
     * Если изменились видимые коллекции, обновим информацию о них в {@link #mVisibleCollectionIds}, включим
     * автообновление данных для всех новых видимых коллекций и отключим - для невидимых
     */
    private void onVisibleCollectionsIdsChanged(@NonNull List<String> visibleCollectionIds) {
        // After this step the list holds only the ids that are no longer visible. For example, old
        // [A, B] and new [B, C] leave [A], so A is switched off, then B and C are switched on.
        mVisibleCollectionIds.removeAll(visibleCollectionIds);
        // Отключаем автообновление для всех невидимых коллекций
        for (String id : mVisibleCollectionIds) {
            mModel.setCollectionAutoupdateEnabled(id, false);
        }

        mVisibleCollectionIds.clear();
        mVisibleCollectionIds.addAll(visibleCollectionIds);
        // Включаем автообновление для всех видимых коллекций
        for (String id : mVisibleCollectionIds) {
            // Ids that stay visible, such as B in the example, are switched on again on every
            // state.
            mModel.setCollectionAutoupdateEnabled(id, true);
        }
    }

    private void disableAutoupdate() {
        // Отключаем автообновление для всех видимых коллекций
        for (String id : mVisibleCollectionIds) {
            mModel.setCollectionAutoupdateEnabled(id, false);
        }
    }

    private void subscribeUiState() {
        // buildUiState runs on the computation scheduler and onUiStateUpdated on the main thread,
        // because it touches the view and mVisibleCollectionIds.
        mStateSubscription.set(mModel.collectionsNotification()
                .observeOn(Schedulers.computation())
                .map(this::buildUiState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUiStateUpdated, RxObserver::onError));
    }

    @NonNull
    private UiState buildUiState(@NonNull CollectionsNotification collectionsNotification) {
        final List<ItemCollection> collections = collectionsNotification.getCollections();

        // Определяем значение для переменной isContentViewExpanded
        // Если иерархия коллекций разрешена, то используем для isContentViewExpanded количество всех коллекций,
        // иначе - начальное значение
        final boolean isContentViewExpanded;
        if (collectionsNotification.isCollectionsHierarchyResolved()) {
            // For example, 3 collections give true and 2 give false, while the initial value is
            // already true at 2 origin collections.
            isContentViewExpanded = collections != null && collections.size() > COLLECTIONS_PER_SCREEN;
        } else {
            isContentViewExpanded = mInitialContentViewExpanded;
        }

        // An empty collection list also reaches the progress state, because
        // isAllCollectionsLoading returns true when there is nothing to check. Progress uses the
        // initial expanded value, not the one computed above.
        if (collections == null || isAllCollectionsLoading(collections)) {
            // Если набор коллекций еще не получен или все коллекции не загружены
            return new UiState(UiState.PROGRESS, null, Collections.emptyList(), mInitialContentViewExpanded, Collections.emptyList());
        } else if (collections.size() == 1
                && (collections.get(0).getItems() == null
                || collections.get(0).getItems().isEmpty())
                && !collections.get(0).isHasPrevItems()
                && !collections.get(0).isHasNextItems()) {
            // Если все коллекции загружены, но единственная загруженная коллекция пустая, то
            // отображаем ошибку - нет данных
            Placeholder placeholder = mPlaceholderFactory.createNoContent();
            // A no-content placeholder always collapses the view.
            return new UiState(UiState.PLACEHOLDER, placeholder, Collections.emptyList(), false, Collections.emptyList());
        } else {
            // В остальных случаях
            final List<CollectionListItem> collectionItems = new ArrayList<>();

            // Последние загруженные коллекции
            final List<ItemCollection> tailCollections = Lists.tailSlice(collections, COLLECTIONS_PER_SCREEN);

            // Если среди последних загруженных есть хоть одна с ошибкой, показываем ошибку
            final Throwable error = getLastError(tailCollections);
            // Only errors in the tail collections are shown; an error in an earlier collection
            // does not block the content.
            if (error != null) {
                final Placeholder placeholder = mPlaceholderFactory.create(error);

                // Развёрнутое состояние сохраняется только при разрешённой иерархии коллекций
                final boolean expanded;
                if (collectionsNotification.isCollectionsHierarchyResolved()) {
                    expanded = isContentViewExpanded;
                } else {
                    expanded = false;
                }

                return new UiState(UiState.PLACEHOLDER, placeholder, Collections.emptyList(), expanded, Collections.emptyList());
            }

            final int collectionsSize = tailCollections.size();
            // index is advanced inside the body. The first increment yields the next tail
            // collection's id as the selected item, and the value passed becomes the absolute
            // position in the full list. For example, with 5 collections and a tail of 2,
            // skippedItemsSize is 3. The first tail collection gets position 3 and the second
            // collection's id as its selection. The last one gets position 4 and null.
            for (int index = 0, skippedItemsSize = collections.size() - tailCollections.size(); index < collectionsSize; ) {
                final ItemCollection collection = tailCollections.get(index);
                // Выбранный элемент ищем по id следующей за текущей коллекции
                @Nullable String selectedItemId = ++index < collectionsSize ? tailCollections.get(index).getId() : null;
                collectionItems.add(createCollectionListItem(collection, index + skippedItemsSize - 1, selectedItemId));
            }

            // blockingGet returns at once here, as fromIterable over a list emits synchronously;
            // the ids become the visible ids of this state.
            final List<String> tailCollectionIds = Observable.fromIterable(tailCollections)
                    .map(ItemCollection::getId)
                    .toList()
                    .blockingGet();
            return new UiState(UiState.CONTENT, null, collectionItems, isContentViewExpanded, tailCollectionIds);
        }
    }

    @NonNull
    private CollectionListItem createCollectionListItem(@NonNull ItemCollection collection, int index, @Nullable String selectedItemId) {
        final List<Item> items = collection.getItems();
        ItemType collectionType = null;
        if (items != null && !items.isEmpty()) {
            // The collection's item type is taken from its first item and stays null for an empty
            // collection.
            collectionType = mItemFactory.itemTypeOf(items.get(0));
        }

        // A collection with no items that can still load both earlier and later items is shown as
        // loading; an empty collection without both flags goes to the item factory.
        boolean isProgress = (items == null || items.isEmpty())
                && collection.isHasPrevItems()
                && collection.isHasNextItems();

        final List<ListItem> listItems;
        if (items == null || isProgress) {
            listItems = Collections.emptyList();
        } else {
            listItems = mItemFactory.createItems(
                    items, collection.isHasPrevItems(), collection.isHasNextItems()
            );
        }

        final int selectedPosition;
        if (items == null) {
            selectedPosition = 0;
        } else {
            // With an item list present, the selection is looked up even when listItems was left
            // empty for a progress collection.
            selectedPosition = getSelectedPosition(items, listItems, selectedItemId);
        }
        return new CollectionListItem(collection.getId(), index, isProgress, listItems, selectedPosition, collectionType);
    }

    private boolean isAllCollectionsLoading(@NonNull List<ItemCollection> collections) {
        for (ItemCollection collection : collections) {
            // Определяем, что коллекция еще загружается
            boolean isLoading = collection.getItems() == null || collection.getItems().isEmpty();
            // A collection counts as loading only with no items, both more-items flags set and no
            // error; any collection failing this makes the whole set count as not loading.
            if (!isLoading
                    || !collection.isHasPrevItems()
                    || !collection.isHasNextItems()
                    || collection.getError() != null) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    private Maybe<ItemDescription> itemDescription(@NonNull String collectionId, @NonNull String itemId) {
        // Reads only the first notification emitted after subscribing. Yields nothing while the
        // hierarchy is unresolved or no collections exist.
        return mModel.collectionsNotification()
                .firstElement()
                .filter(CollectionsNotification::isCollectionsHierarchyResolved)
                .filter(notification -> notification.getCollections() != null && !notification.getCollections().isEmpty())
                .map(CollectionsNotification::getCollections)
                .flatMap(collections -> {
                    // Поиск с конца
                    for (ListIterator<ItemCollection> iterator = collections.listIterator(collections.size()); iterator.hasPrevious(); ) {
                        // Depth is computed before previous() moves the iterator. With 3
                        // collections the last gives 2 - 2 = 0 and the first gives 3 - 0 - 1 = 2.
                        final int depth = collections.size() - iterator.previousIndex() - 1;
                        final ItemCollection collection = iterator.previous();
                        final List<Item> items = collection.getItems();
                        // If the same collection id appears more than once, the occurrence nearest
                        // the end whose items contain the item wins.
                        if (ObjectsCompat.equals(collection.getId(), collectionId) && items != null) {
                            final @Nullable Item item = Lists.search(items, _item -> ObjectsCompat.equals(_item.getId(), itemId));
                            if (item != null) {

                                return Maybe.just(new ItemDescription(item, depth, collections.size()));
                            }
                        }
                    }
                    return Maybe.empty();
                });
    }

    /**
     * @return Последняя ошибка или null, если таковой нет
     */
    @Nullable
    private static Throwable getLastError(@NonNull List<ItemCollection> collections) {
        // With several failed collections, the error of the one nearest the end is returned.
        final @Nullable ItemCollection lastCollectionWithError = Lists.searchLast(collections, collection -> collection.getError() != null);
        return lastCollectionWithError == null ? null : lastCollectionWithError.getError();
    }

    private void subscribeFocusedItems() {
        // The first debounce merges quick focus loss/gain pairs. doOnNext sees NO_ITEM before the
        // filter drops it. The second debounce passes only a focus that rested 700 ms. For
        // example, moving across items every 200 ms triggers nothing until the user stops.
        // Debounce emits on the computation scheduler by default, hence the observeOn calls after
        // it.
        final Disposable subscription = mFocusedListItemsRelay
                .debounce(NO_FOCUS_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                // Проверка отсутствия фокуса выполняется до фильтра
                .doOnNext(focusedItem -> checkIfHasNoFocusedItems(focusedItem))
                // пропускаем событие, только когда фокус в списке есть
                .filter(focusedItem -> focusedItem != FocusedListItem.NO_ITEM)
                .debounce(FOCUSED_ITEM_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFocusedItemUpdated, RxObserver::onError);
        mFocusedItemsSubscription.set(subscription);
    }

    private void onFocusedItemUpdated(@NonNull FocusedListItem focusedListItem) {
        // For example, with [Root, Sub] open, focusing in Root (depth 1) opens that item's list or
        // description, focusing in Sub (depth 0) does nothing, and with only [Root] open depth 0
        // passes because maxDepth is 1.
        mInteractionResolverSubscription.set(itemDescription(focusedListItem.collectionId, focusedListItem.id)
                // Элементы последней коллекции пропускаем, если она не единственная
                .filter(itemDescription -> itemDescription.itemDepth != 0 || itemDescription.maxDepth == 1)
                .subscribe(itemDescription -> executeItemActor(itemDescription.item, itemDescription.itemDepth, true, true)));
    }

    private void checkIfHasNoFocusedItems(@NonNull FocusedListItem focusedListItem) {
        if (focusedListItem != FocusedListItem.NO_ITEM) {
            return;
        }

        // When focus has left the list, the last collection is closed only when exactly
        // COLLECTIONS_PER_SCREEN collections are open and the hierarchy is resolved.
        mInteractionResolverSubscription.set(mModel.collectionsNotification()
                .firstElement()
                .filter(CollectionsNotification::isCollectionsHierarchyResolved)
                // Если открыто ровно COLLECTIONS_PER_SCREEN коллекций, закрываем последнюю
                .filter(collectionsNotification -> collectionsNotification.getCollections() != null
                        && collectionsNotification.getCollections().size() == COLLECTIONS_PER_SCREEN)
                .subscribe(collectionsNotification -> mModel.popLastItemsCollection()));
    }

    /**
     * Positions are looked up in listItems, which the view shows, by matching ids taken from the
     * item data.
     */
    private int getSelectedPosition(@NonNull List<Item> items, @NonNull List<ListItem> listItems, @Nullable String selectedItemId) {
        if (selectedItemId != null) {
            // First choice is the item whose id equals the next collection's id, the item from
            // which that collection was opened.
            final int position = Lists.indexOf(listItems, listItem -> ObjectsCompat.equals(listItem.getId(), selectedItemId));
            if (position != -1) {
                return position;
            }
        }

        // Иначе выбираем активный элемент коллекции
        final @Nullable Item activeItem = Lists.search(items, Item::isActive);
        if (activeItem != null) {
            final String activeItemId = activeItem.getId();
            final int position = Lists.indexOf(listItems, listItem -> ObjectsCompat.equals(listItem.getId(), activeItemId));
            if (position != -1) {
                return position;
            }
        }
        // With no selected and no active item found, the first position is used; an empty list
        // also yields 0.
        return 0;
    }

    /**
     * Focus event carried by mFocusedListItemsRelay; both ids are null only for NO_ITEM.
     */
    private static class FocusedListItem {

        final String id;
        final String collectionId;

        public FocusedListItem(@Nullable String id, @Nullable String collectionId) {
            this.id = id;
            this.collectionId = collectionId;
        }

        /**
         * Флаг, указывающий на отсутствие фокуса в списке
         */
        static final FocusedListItem NO_ITEM = new FocusedListItem(null, null);
    }

    /**
     * Result of itemDescription: the found item, its depth from the end, and the total number of
     * collections, which the focus filter uses to tell the only collection apart.
     */
    private static class ItemDescription {

        /**
         * @param itemDepth Глубина коллекции, считая с последней, в которой находится {@link #item}
         * @param maxDepth  Количество коллекций в истории
         */
        public ItemDescription(@NonNull Item item, int itemDepth, int maxDepth) {
            this.item = item;
            this.itemDepth = itemDepth;
            this.maxDepth = maxDepth;
        }

        @NonNull
        final Item item;

        final int itemDepth;

        final int maxDepth;
    }

    /**
     * Value of one screen state; the constructor takes type, placeholder, collections, expanded
     * flag and visible ids in field order.
     */
    @EqualsAndHashCode @ToString
    @Value
    private static class UiState {

        private static final int PROGRESS = 0;
        private static final int PLACEHOLDER = 1;
        private static final int CONTENT = 2;

        @IntDef({PROGRESS, PLACEHOLDER, CONTENT})
        @interface UiStateType {
        }

        @UiStateType
        int type;

        @Nullable
        Placeholder placeholder;

        @NonNull
        List<CollectionListItem> collections;

        boolean isContentViewExpanded;

        /**
         * Ids of the tail collections in CONTENT states, empty otherwise; drives autoupdate in
         * onVisibleCollectionsIdsChanged.
         */
        @NonNull
        List<String> visibleCollectionIds;
    }
}
