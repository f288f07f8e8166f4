/*
 * Keeps a stack of item collections for a TV screen and republishes the whole stack as a
 * CollectionsNotification whenever it changes. Each collection has its own ItemsProvider and a
 * ProviderEnvironment that holds its subscriptions, latest page, error and search state. loadItems
 * pushes collections at the end and the pop methods remove them from the end, while the parent
 * item of a loaded collection can lead, through its back action, to ancestor collections inserted
 * at the front, one per received page. Pages reach the model only through each provider's items()
 * stream on the main thread, while next() and prev() only start loads and report their failures.
 * start enables autoupdate and loads the initial collection on its first call; stop disposes the
 * item and autoupdate-error subscriptions, which start renews.
 */
package ru.vellanix.proximabox.screens.tv;

import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.items.Items;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class TvModel implements TvContract.Model {

    /**
     * Values of ProviderEnvironment.errorType, recording which operation failed so that retry can
     * repeat it.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NEXT = 1;
    private static final int ERROR_PREV = 2;
    private static final int ERROR_AUTOUPDATE = 3;

    private final SpiceManager mSpiceManager;
    /**
     * Holds the last notification, so a new subscriber to collectionsNotification gets the current
     * stack at once.
     */
    private final BehaviorRelay<CollectionsNotification> mItemsNotificationRelay = BehaviorRelay.create();
    /**
     * Keyed by collection id and kept in step with mCollectionIds, which gives the order;
     * loadItems and loadToplevelCollection skip ids already present, so each id appears once.
     */
    private final Map<String, ProviderEnvironment> mEnvironments = new HashMap<>();
    private final LinkedList<String> mCollectionIds = new LinkedList<>();

    private final String mInitialCollectionId;
    private final String mInitialContext;
    private int mDistanceToRoot = 0;
    /**
     * Id of the collection whose parent item is checked for a back action leading further up. It
     * starts as the initial collection and becomes null once the climb ends, which also lets
     * onItemsReceived publish again.
     */
    private String mIdForTopLevelCollectionLoading;
    /**
     * Lets start load the initial collection on its first call only, not after every stop and
     * start.
     */
    private boolean mLoadInitialCollection = true;
    private boolean mIsStarted;

    public TvModel(SpiceManager spiceManager, String initialCollectionId, String initialContext, int distanceToRoot) {
        mSpiceManager = spiceManager;
        mInitialCollectionId = initialCollectionId;
        mInitialContext = initialContext;
        mIdForTopLevelCollectionLoading = mInitialCollectionId;
        // A caller passes -1 when the depth is unknown; otherwise one level is subtracted, so 3
        // becomes 2 and 1 becomes 0, and open_main back actions are followed only while the result
        // is above zero.
        mDistanceToRoot = distanceToRoot != -1 ? (distanceToRoot - 1) : 0;
    }

    @Override
    public void start() {
        mIsStarted = true;
        for (ProviderEnvironment env : mEnvironments.values()) {
            if (env.autoupdateEnabled) {
                env.itemsProvider.enableAutoupdate();
            }
            subscribeProvider(env);
        }

        if (mLoadInitialCollection) {
            mLoadInitialCollection = false;
            loadItems(mInitialCollectionId, mInitialContext);
        }
    }

    @Override
    public void stop() {
        mIsStarted = false;
        for (ProviderEnvironment env : mEnvironments.values()) {
            env.itemsProvider.disableAutouptate();
            env.itemsSubscription.dispose();
            env.autoupdateErrorsSubscription.dispose();
        }
    }

    @Override
    public void retry() {
        boolean published = false;
        for (ProviderEnvironment env : mEnvironments.values()) {
            if (env.errorType != ERROR_NONE) {
                int errorType = env.errorType;
                env.errorType = ERROR_NONE;
                env.error = null;
                String collectionId = env.id;
                if (errorType == ERROR_PREV) {
                    loadPrevItems(collectionId);
                } else if (errorType == ERROR_NEXT) {
                    loadNextItems(collectionId);
                } else {
                    // the error came from autoupdate
                    env.itemsProvider.forceUpdate();
                }
                published = true;
            }
        }
        if (published) {
            publishCollectionsNotification();
        }
    }

    @Override
    public void loadItems(String collectionId, String context) {
        // A collection already on the stack is not added twice, and nothing is published.
        if (mCollectionIds.contains(collectionId)) {
            return;
        }
        ProviderEnvironment env = createProviderEnvironment(collectionId, context);
        // start
        mCollectionIds.add(collectionId);
        mEnvironments.put(collectionId, env);
        subscribeProvider(env);
        // The new collection is published at once, before its first page arrives, with null items
        // and both paging flags true (see toItemsCollection).
        loadNextItems(collectionId);
        publishCollectionsNotification();
    }

    @Override
    public void popAndLoadItems(int count, String collectionId, String context) {
        // If collectionId is still on the stack after the pop, loadItems returns early and the pop
        // itself is not published.
        popLastItemsCollections(count);
        loadItems(collectionId, context);
    }


    @Override
    public void popLastItemsCollection() {
        if (popLastItemsCollections(1)) {
          publishCollectionsNotification();
        }
    }

    @Override
    public void loadNextItems(String collectionId) {
        ProviderEnvironment env = mEnvironments.get(collectionId);
        if (env != null) {
            SubscriptionDisposer nextPrevSubscription = env.nextPrevSubscription;
            // Only one next or prev request per collection runs at a time; a call made while one
            // is pending is dropped, not queued.
            if (!nextPrevSubscription.isSubscribed()) {
                // The emitted value is ignored because pages arrive through the provider's items()
                // stream; only the error is handled here.
                Disposable subscription = env.itemsProvider.next()
                        .subscribe(RxObserver::ignore, throwable -> onGetNextItemsError(env, throwable));
                nextPrevSubscription.set(subscription);
            }
        }
    }

    @Override
    public void loadPrevItems(String collectionId) {
        ProviderEnvironment env = mEnvironments.get(collectionId);
        if (env != null) {
            SubscriptionDisposer nextPrevSubscription = env.nextPrevSubscription;
            if (!nextPrevSubscription.isSubscribed()) {
                Disposable subscription = env.itemsProvider.prev()
                        .subscribe(RxObserver::ignore, throwable -> onGetPrevItemsError(env, throwable));
                nextPrevSubscription.set(subscription);
            }
        }
    }

    @Override
    public void setCollectionAutoupdateEnabled(String collectionId, boolean enabled) {
        ProviderEnvironment env = mEnvironments.get(collectionId);
        if (env != null) {
            env.autoupdateEnabled = enabled;
            // While stopped, only the flag is stored; start applies it to the provider.
            if (mIsStarted) {
                ItemsProvider itemsProvider = env.itemsProvider;
                if (enabled) {
                    itemsProvider.enableAutoupdate();
                } else {
                    itemsProvider.disableAutouptate();
                }
            }
        }
    }

    @Override
    public void setOrderIdInActiveWindow(String collectionId, Long orderId) {
        ProviderEnvironment env = mEnvironments.get(collectionId);
        if (env != null) {
            env.itemsProvider.setOrderIdInWindow(orderId);
        }
    }

    @Override
    public Flowable<CollectionsNotification> collectionsNotification() {
        return mItemsNotificationRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    private ProviderEnvironment createProviderEnvironment(String collectionId, String context) {
        ItemsProvider itemsProvider = createItemProvider(collectionId, context);
        return new ProviderEnvironment(collectionId, itemsProvider);
    }

    private ItemsProvider createItemProvider(String collectionId, String context) {
        ItemRequest request = ItemRequest.createAliasMenuList(collectionId, context).toBuilder().build();
        return new ItemsProvider(mSpiceManager, request);
    }

    private void unsubscribeProvider(ProviderEnvironment env) {
        env.itemsSubscription.dispose();
        env.nextPrevSubscription.dispose();
        env.autoupdateErrorsSubscription.dispose();
    }

    private void subscribeProvider(ProviderEnvironment env) {
        subscribeItems(env);
        subscribeAutoupdateErrors(env);
    }

    private void subscribeItems(ProviderEnvironment env) {
        // Pages are delivered on the Android main thread, so onItemsReceived and the state it
        // changes run there.
        Disposable subscription = env.itemsProvider.items().observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> onItemsReceived(env, items), RxObserver::onError);
        env.itemsSubscription.set(subscription);
    }

    private void subscribeAutoupdateErrors(ProviderEnvironment env) {
        Disposable subscription = env.itemsProvider.updateErrors().observeOn(AndroidSchedulers.mainThread())
                .subscribe(throwable -> onAutoupdateError(env, throwable), RxObserver::onError);
        env.autoupdateErrorsSubscription.set(subscription);
    }

    /**
     * Pages through a collection until the page holding targetId is loaded. It returns true when
     * it has requested another page, telling the caller to drop the current one. It returns false
     * for a collection that cannot page, or for a page that already contains the item.
     */
    private boolean loadTargetItemIfNeeded(ProviderEnvironment env, String targetId, Items items) {
        if (items.isHasNext() || items.isHasPrev()) {
            List<Item> itemsToCheck = items.getItems();
            boolean itemFound = Lists.contains(itemsToCheck, input -> ObjectsCompat.equals(input.getId(), targetId));
            if (!itemFound) {
                // Direction alternates while both ways are open. With reverseTargetIdSearch false
                // it goes next and sets the flag, so the next miss goes prev and clears it. Once
                // one side runs out, every request goes the other way.
                if (items.isHasNext() && (!env.reverseTargetIdSearch || !items.isHasPrev())) {
                    // A pending request would make loadNextItems or loadPrevItems return without
                    // doing anything, so it is disposed first.
                    env.nextPrevSubscription.dispose();
                    env.reverseTargetIdSearch = true;
                    loadNextItems(env.id);
                } else {
                    env.nextPrevSubscription.dispose();
                    env.reverseTargetIdSearch = false;
                    loadPrevItems(env.id);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the back action of a collection's parent item one level up. It applies only when
     * that item's id matches mIdForTopLevelCollectionLoading. It returns true when an ancestor
     * collection was started; otherwise it ends the climb by clearing that id and the distance.
     */
    private boolean loadToplevelCollectionIfNeeded(Item targetItem) {
        if (mIdForTopLevelCollectionLoading != null && ObjectsCompat.equals(targetItem.getId(), mIdForTopLevelCollectionLoading)) {
            EventInfo eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_BACK, targetItem.getActions());
            Action action = eventInfo == null ? null : eventInfo.getAction();
            String actionName = action == null ? null : action.getAction();
            boolean openList = ObjectsCompat.equals("open_list", actionName);
            boolean openMain = ObjectsCompat.equals("open_main", actionName);
            // open_list is followed at any depth, open_main only while levels remain. Either flag
            // can be true only when action is non-null, so action.getParams below never sees a
            // null action.
            if ((openList || (openMain && mDistanceToRoot > 0))) {
                Parameters parameters = action.getParams();
                // open_main always climbs to tv_category and ignores any id in the parameters;
                // open_list takes the id from the parameters.
                String collectionId = openMain ? "tv_category" : (parameters == null ? null : parameters.getId());
                String context = parameters == null ? null : parameters.getContext();
                // A back action pointing at the item's own collection, or at one already on the
                // stack, would load the same id again, so it ends the climb.
                if (collectionId != null && !collectionId.equals(targetItem.getId())
                        && !mCollectionIds.contains(collectionId)) {
                    mIdForTopLevelCollectionLoading = collectionId;
                    // The remaining distance comes from the target's depth: a tv category depth of
                    // 2 leaves 1, so one more open_main step may follow. Without parameters it
                    // drops to 0.
                    mDistanceToRoot = (parameters != null) ? parameters.getContextDeep().getTvCategoryDeep() - 1 : 0;
                    loadToplevelCollection(collectionId, targetItem.getId(), context);
                    return true;
                }
            }
            mIdForTopLevelCollectionLoading = null;
            mDistanceToRoot = 0;
        }
        return false;
    }

    private void loadToplevelCollection(String collectionId, String targetId, String context) {
        // make sure collection was not already loaded
        if (mCollectionIds.contains(collectionId)) {
            return;
        }
        ProviderEnvironment env = createProviderEnvironment(collectionId, context);
        // The child collection's id becomes the target, so this ancestor pages until the page
        // listing the child is loaded.
        env.targetId = targetId;
        // start load
        mCollectionIds.add(0, collectionId);
        mEnvironments.put(collectionId, env);
        subscribeProvider(env);
        loadNextItems(collectionId);
    }

    /**
     * Called for each page of a collection. While a target is set, pages without it are skipped;
     * the target is cleared once it is found or once the collection cannot page.
     */
    private void onItemsReceived(ProviderEnvironment env, Items items) {
        String targetId = env.targetId;
        if (targetId != null) {
            if (loadTargetItemIfNeeded(env, targetId, items)) {
                return;
            }
            env.targetId = null;
        }

        env.items = items;

        Item targetItem = items.getItem();
        if (targetItem != null) {
            loadToplevelCollectionIfNeeded(targetItem);
        }
        // mIdForTopLevelCollectionLoading starts as the initial id, so pages are not published
        // from here until the initial collection's parent item has been checked and every ancestor
        // step has finished.
        if (mIdForTopLevelCollectionLoading != null) {
            return;
        }

        publishCollectionsNotification();
    }


    /**
     * Autoupdate results arrive on updateErrors, where NO_ERROR, compared by identity, marks a
     * successful update. It clears only an autoupdate error, leaving a failed next or prev in
     * place, and does not publish.
     */
    private void onAutoupdateError(ProviderEnvironment env, Throwable error) {
        if (error == ItemsProvider.NO_ERROR) {
            if (env.errorType == ERROR_AUTOUPDATE) {
                env.errorType = ERROR_NONE;
                env.error = null;
            }
        } else {
            env.errorType = ERROR_AUTOUPDATE;
            env.error = error;
            publishCollectionsNotification();
        }
    }

    private void onGetNextItemsError(ProviderEnvironment env, Throwable error) {
        env.errorType = ERROR_NEXT;
        env.error = error;
        publishCollectionsNotification();
    }

    private void onGetPrevItemsError(ProviderEnvironment env, Throwable error) {
        env.errorType = ERROR_PREV;
        env.error = error;
        publishCollectionsNotification();
    }

    /**
     * Builds the collections in stack order; atTopLevel is false while ancestor collections are
     * still being loaded.
     */
    private void publishCollectionsNotification() {
        List<ItemCollection> collections = new ArrayList<>(mCollectionIds.size());
        for (String id : mCollectionIds) {
            collections.add(toItemsCollection(mEnvironments.get(id)));
        }
        boolean atTopLevel = mIdForTopLevelCollectionLoading == null;
        CollectionsNotification notification = new CollectionsNotification(collections, atTopLevel);
        mItemsNotificationRelay.accept(notification);
    }

    /**
     * Removes up to count collections from the end, disposing their subscriptions and releasing
     * their providers. It returns true if at least one was removed: count 3 with two on the stack
     * removes both, leaves i at 1 and returns true, while count 0 or an empty stack returns false.
     */
    private boolean popLastItemsCollections(int count) {
        int i = count;

        while (i > 0 && !mCollectionIds.isEmpty()) {
            String last = mCollectionIds.removeLast();
            ProviderEnvironment env = mEnvironments.remove(last);
            if (env != null) {
                unsubscribeProvider(env);
                env.itemsProvider.release();
            }
            i--;
        }
        return count != i;
    }

    private static ItemCollection toItemsCollection(ProviderEnvironment env) {
        String id = env.id;
        Item parent = null;
        List<Item> items = null;
        // Before the first page, both flags are true so the collection is shown as still able to
        // page.
        boolean hasNext = true;
        boolean hasPrev = true;

        Items envItems = env.items;
        if (envItems != null) {
            parent = envItems.getItem();
            items = envItems.getItems();
            hasNext = envItems.isHasNext();
            hasPrev = envItems.isHasPrev();
        }

        Throwable error = env.error;

        return new ItemCollection(id, parent, items, hasNext, hasPrev, error);
    }


    /**
     * Per-collection state; TvModel reads and writes its mutable fields directly.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Data
    private static final class ProviderEnvironment {

        private final SubscriptionDisposer itemsSubscription = new SubscriptionDisposer();
        private final SubscriptionDisposer autoupdateErrorsSubscription = new SubscriptionDisposer();
        private final SubscriptionDisposer nextPrevSubscription = new SubscriptionDisposer();

        private final String id;
        private final ItemsProvider itemsProvider;

        private Items items;
        /**
         * Holds one ERROR_ value; a new failure overwrites an earlier one, so retry repeats only
         * the latest.
         */
        private int errorType = ERROR_NONE;
        private Throwable error;

        /**
         * Id of an item whose page is being sought, set for ancestor collections; null when no
         * search is running.
         */
        private String targetId;
        // 'true' if next action was performed while looking for item with given target id
        private boolean reverseTargetIdSearch;
        // whether this collection should be autoupdated while the model is started
        private boolean autoupdateEnabled;

        public ProviderEnvironment(String id, ItemsProvider itemsProvider) {
            this.id = id;
            this.itemsProvider = itemsProvider;
        }

    }

}
