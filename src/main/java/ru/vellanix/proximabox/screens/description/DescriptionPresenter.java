/*
 * Turns the model's stream of item notifications, together with an expanded-description flag, into
 * immutable UiState snapshots and pushes them to the view on the main thread. start subscribes
 * this pipeline and stop disposes it along with any pending click handling. For content and
 * expanded-description states, the rent text and additional subtitle are recomputed every two
 * seconds and merged into an otherwise fixed snapshot. Click handlers read the first matching item
 * or child from the same model stream and turn its actions into actors that the view executes.
 * Back first collapses an expanded description and only then leaves the screen.
 */
package ru.vellanix.proximabox.screens.description;

import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.overview.DefaultItemFactory;
import ru.vellanix.proximabox.screens.overview.entity.ItemType;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;
import ru.vellanix.proximabox.screens.player.OsdHelper;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class DescriptionPresenter implements DescriptionContract.Presenter {

    /**
     * Period of the timer that recomputes the time-dependent texts; it runs only while a content
     * or expanded-description state is shown.
     */
    private static final long UI_UPDATE_INTERVAL_MS = 2000;

    private final DescriptionContract.Model mModel;
    private final PlaceholderFactory mPlaceholderFactory;
    private final DefaultItemFactory mChildItemsFactory;
    private final ActionButtonFactory mActionButtonFactory;
    private final OsdHelper mPlayerOsdHelper;
    private final DescriptionContract.View mView;

    /**
     * Holds the subscription of the latest click-driven lookup (back, action button, child item);
     * it is disposed in stop.
     */
    private final SubscriptionDisposer mInteractionSubscription = new SubscriptionDisposer();
    /**
     * Holds the UI state pipeline created by subscribeUiState.
     */
    private final SubscriptionDisposer mUiStateSubscription = new SubscriptionDisposer();

    /**
     * Starts as false, so combineLatest in subscribeUiState has a value from the start. Every
     * accept, even of the same value, re-emits and rebuilds the whole UI state.
     */
    private final BehaviorRelay<Boolean> mIsDescriptionExpandedRelay = BehaviorRelay.createDefault(false);

    public DescriptionPresenter(DescriptionContract.View view,
                                DescriptionContract.Model model,
                                PlaceholderFactory placeholderFactory,
                                DefaultItemFactory childItemsFactory,
                                ActionButtonFactory actionButtonFactory,
                                OsdHelper playerOsdHelper) {
        mView = view;
        mModel = model;
        mPlaceholderFactory = placeholderFactory;
        mChildItemsFactory = childItemsFactory;
        mActionButtonFactory = actionButtonFactory;
        mPlayerOsdHelper = playerOsdHelper;
    }

    @Override
    public void start() {
        subscribeUiState();
    }

    @Override
    public void stop() {
        // Disposing both subscriptions stops the periodic timer and any lookup still waiting for
        // the model, so nothing reaches the view after stop.
        mInteractionSubscription.dispose();
        mUiStateSubscription.dispose();
    }


    @Override
    public void onScrollToStartProgressItem() {
        mModel.loadPrevChildItems();
    }

    @Override
    public void onScrollToEndProgressItem() {
        mModel.loadNextChildItems();
    }

    @Override
    public void onAnchorItemChanged(ListItem listItem) {
        // Only content rows report their order id to the model; rows of any other type leave the
        // active window unchanged.
        if (listItem.getType() == ItemType.CONTENT) {
            Long orderId = listItem.getOrderId();
            mModel.setOrderIdInActiveWindow(orderId);
        }
    }

    @Override
    public void onExpandDescription1Click() {
        // Both expand buttons lead to the same expanded state, in which the view shows
        // description1 as the full text.
        mIsDescriptionExpandedRelay.accept(true);
    }

    @Override
    public void onExpandDescription2Click() {
        mIsDescriptionExpandedRelay.accept(true);
    }

    @Override
    public void onPlaceholderButtonClick() {
        mModel.retry();
    }

    @Override
    public void onBackPressed() {
        // getValue cannot be null here, because the relay was created with a default, so unboxing
        // is safe from a null value.
        if (mIsDescriptionExpandedRelay.getValue()) {
            mIsDescriptionExpandedRelay.accept(false);

        } else {
            // Uses only the first notification the model stream yields. If its item is still null,
            // the screen closes instead of waiting for data.
            Disposable disposable = mModel.itemsNotification()
                    .firstElement()
                    .subscribe(
                            (itemsNotification) -> {
                                Item item = itemsNotification.getItem();
                                EventInfo eventInfo;
                                if (item == null) {
                                    eventInfo = null;
                                } else {
                                    eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_BACK, item.getActions());
                                }

                                // When there is no item, or the item has no back event, a close
                                // actor is used; otherwise the item's own back action decides what
                                // happens.
                                Actor actor = eventInfo == null ? ActorFactory.createCloseActor() : ActorFactory.createActor(eventInfo.getAction());
                                mView.executeActor(actor);
                            },
                            RxObserver::onError);

            mInteractionSubscription.set(disposable);
        }
    }

    @Override
    public void onActionButtonClick(ActionButton actionButton) {
        final String id = actionButton.getId();
        // Finds the item button whose factory-computed id equals the clicked button's id and
        // builds an actor from its action. If nothing matches, the Maybe completes empty and
        // nothing runs. The actor's events are routed to the model before the view executes it.
        Disposable disposable = getItem()
                .map(Item::getButtons)
                .flatMapObservable(Observable::fromArray)
                .filter(eventInfo->mActionButtonFactory.getId(eventInfo).equals(id))
                .firstElement()
                .map(eventInfo -> ActorFactory.createActor(eventInfo.getAction()))
                .doOnSuccess(actor -> actor.subscribe(mModel::onEvent))
                .subscribe(mView::executeActor, RxObserver::onError);
        mInteractionSubscription.set(disposable);
    }

    @Override
    public void onItemClick(ListItem listItem) {
        // getChildItem searches on the computation scheduler, so the result is moved back to the
        // main thread before the view is touched.
        Disposable disposable = getChildItem(listItem.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemClick, RxObserver::onError);

        mInteractionSubscription.set(disposable);
    }

    /**
     * Skips notifications without an item. If the stream never carries one, the Maybe never
     * completes and no action is taken.
     */
    private Maybe<Item> getItem() {
        return mModel.itemsNotification()
                .filter((itemsNotification) -> itemsNotification.getItem() != null)
                .firstElement()
                .map(ItemsNotification::getItem);
    }

    /**
     * Searches the child lists of successive notifications until an id matches, so a child that
     * arrives in a later page can still be found. ObjectsCompat.equals also matches a null id
     * against a null id.
     */
    private Maybe<Item> getChildItem(String id) {
        return mModel.itemsNotification()
                .filter((itemsNotification) -> itemsNotification.getChildItems() != null)
                .observeOn(Schedulers.computation())
                .flatMapIterable(ItemsNotification::getChildItems)
                .filter((item) -> ObjectsCompat.equals(item.getId(), id))
                .firstElement();
    }

    private void onItemClick(Item item) {
        // Only an OK event triggers anything; a child without one ignores the click.
        EventInfo eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OK, item.getActions());
        if (eventInfo != null) {
            mView.executeActor(ActorFactory.createActor(eventInfo.getAction()));
        }
    }

    private void subscribeUiState() {
        // combineLatest waits for both sources. The relay emits false at once, so the first state
        // appears with the first model notification. switchMap drops the previous periodic stream
        // whenever either input changes, so a stale timer never overwrites newer data.
        Disposable disposable = Flowable.combineLatest(
                mModel.itemsNotification(),
                mIsDescriptionExpandedRelay.toFlowable(BackpressureStrategy.LATEST),
                (Data::new))
                .switchMap(this::periodicalUpdatableUiState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUiStateChanged, RxObserver::onError);
        mUiStateSubscription.set(disposable);
    }

    private void onUiStateChanged(UiState uiState) {

        // The type decides which view calls run. Content and expanded-description states are
        // rebuilt every tick, so all their fields are set again each time.
        switch (uiState.type) {
            case UiState.CONTENT: {
                mView.setTitle(uiState.title, true);
                mView.setSubtitle(uiState.subtitle);
                mView.setAdditionalTitle(uiState.additionalTitle);
                mView.setAdditionalSubtitle(uiState.additionalSubtitle);
                mView.setPosition(uiState.position);
                mView.setLogo(uiState.logo);
                mView.setImage(uiState.image);
                mView.setDescription1(uiState.decription1, uiState.description1IsCaption);
                mView.setDescription2(uiState.decription2);
                mView.setAgeRestriction(uiState.ageRestrictions);
                mView.setButtons(uiState.buttons);
                mView.setItems(uiState.items);
                mView.showContent();
                break;
            }

            case UiState.PROGRESS: {
                mView.showProgress();
                break;
            }

            case UiState.PLACEHOLDER: {
                mView.showPlaceholder(uiState.placeholder);
                break;
            }

            // Fields that only content shows, such as subtitle, image, both descriptions, buttons
            // and items, are cleared, and the description text goes to the expanded view instead.
            case UiState.DESCRIPTION: {
                mView.setTitle(uiState.title, false);
                mView.setSubtitle(null);
                mView.setAdditionalTitle(uiState.additionalTitle);
                mView.setAdditionalSubtitle(uiState.additionalSubtitle);
                mView.setPosition(uiState.position);
                mView.setLogo(uiState.logo);
                mView.setImage(null);
                mView.setDescription1(null, false);
                mView.setDescription2(null);
                mView.setAgeRestriction(uiState.ageRestrictions);
                mView.setButtons(Collections.emptyList());
                mView.setItems(Collections.emptyList());
                mView.showExpandedDescription(uiState.decription1);
                break;
            }
            default:
                // buildUiState only produces the four declared types.
                throw new AssertionError();
        }
    }

    /**
     * defer builds the constant part only on subscription, and subscribeOn runs that work and the
     * timer off the main thread. For example, a content state emits at 0, 2000 and 4000 ms. A tick
     * whose rent text and subtitle equal the previous tick's is dropped, so the view is not
     * refreshed needlessly.
     */
    private Flowable<UiState> periodicalUpdatableUiState(Data data) {
        return Flowable.defer(() -> {

            // Constant part of UI which requires full update
            UiState constUiState = buildUiState(data);

            // Frequently updated part of UI like rent time text and additional subtitle,
            // repeated values are skipped (distinctUntilChanged)
            if (constUiState.type == UiState.CONTENT || constUiState.type == UiState.DESCRIPTION) {
                return Observable.interval(0, UI_UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                        .map((ignored) -> buildFrequentlyUpdatableUiState(data))
                        .distinctUntilChanged()
                        // constUiState - shallow reference copy, items and buttons are shared, not copied
                        .map((frequentlyUpdatableUiState) -> merge(constUiState, frequentlyUpdatableUiState))
                        .toFlowable(BackpressureStrategy.LATEST);

            } else {
                // Progress and placeholder states do not change over time, so each emits once.
                return Flowable.just(constUiState);
            }

        }).subscribeOn(Schedulers.computation());
    }

    /**
     * An error hides the item, which leaves both texts null. The rent text is built only while the
     * description is collapsed and the rent end time is not -1. The additional subtitle is
     * computed for any available item.
     */
    private FrequentlyUpdatableUiState buildFrequentlyUpdatableUiState(Data data) {
        Item item = null;
        String rentText = null;
        String additionalSubtitle = null;

        Throwable error = data.itemsNotification.getError();
        if (error == null) item = data.itemsNotification.getItem();

        if (item != null) {

            if (!data.isDescriptionExpanded) {
                if (item.getRentEndTime() != -1) {
                    rentText = mView.formatRentTime(item.getRentEndTime());
                }
            }

            additionalSubtitle = mPlayerOsdHelper.getDescription2(item);
        }

        return new FrequentlyUpdatableUiState(rentText, additionalSubtitle);
    }

    /**
     * Precedence is error, then missing data, then the expanded flag. For example, a loaded item
     * with a null child list still gives PROGRESS, even when the user asked for the expanded
     * description.
     */
    private UiState buildUiState(Data data) {
        ItemsNotification in = data.itemsNotification;
        Item item = in.getItem();
        List<Item> childItems = in.getChildItems();
        Throwable error = in.getError();
        Boolean isPurchasedTvod = in.getIsPurchasedTvod();
        boolean isDescriptionExpanded = data.isDescriptionExpanded;

        if (error != null) {
            return buildErrorState(error);
        } else if (item == null || childItems == null || isPurchasedTvod == null) {
            return buildProgressState();
        } else {
            if (isDescriptionExpanded) {
                return buildDescriptionState(item);
            } else {
                return buildContentState(item, isPurchasedTvod, childItems, in.isHasPrevChildItems(), in.isHasNextChildItems());
            }
        }
    }

    private UiState buildErrorState(Throwable error) {
        Placeholder placeholder = mPlaceholderFactory.create(error);
        // The placeholder carries the view model made from the error; the other fields are unused
        // for this type.
        return new UiState(UiState.PLACEHOLDER, placeholder, null, null, null, null, null, null, null, null, false, null, null, null, Collections.emptyList());
    }

    private UiState buildProgressState() {
        return new UiState(UiState.PROGRESS, null, null, null, null, null, null, null, null, null, false, null, null, null, Collections.emptyList());
    }

    /**
     * Uses the raw item title rather than the OSD helper title, and empty button and item lists,
     * since this state shows only the header and full description.
     */
    private UiState buildDescriptionState(Item item) {
        Item.Type itemType = item.getType();
        String title = item.getTitle();
        String additionalTitle = mPlayerOsdHelper.getDescription1(item);
        String additionalSubtitle = mPlayerOsdHelper.getDescription2(item);
        String position = mPlayerOsdHelper.getPosition(item);
        // A logo is kept only for TV items that have one; every other item type gets null.
        Image logo = itemType == Item.Type.ITEM_TV && item.getLogo() != null ? item.getLogo() : null;
        String decription1 = item.getDesc();
        String ageRestrictions = item.getAgeRestriction();
        List<ActionButton> actionButtons = Collections.emptyList();
        List<ListItem> items = Collections.emptyList();

        return new UiState(UiState.DESCRIPTION, null, title, null, additionalTitle, additionalSubtitle, position,
                logo, null, decription1, false, null, ageRestrictions, actionButtons, items);
    }

    private UiState buildContentState(Item item, boolean isPurchasedTvod, List<Item> childItems, boolean hasPrevChildItems, boolean hasNextChildItems) {
        Item.Type itemType = item.getType();

        String title = mPlayerOsdHelper.getTitle(item);
        String additionalTitle = mPlayerOsdHelper.getDescription1(item);
        String position = mPlayerOsdHelper.getPosition(item);
        Image image = item.getImage();
        Image logo = item.getType() == Item.Type.ITEM_TV && item.getLogo() != null ? item.getLogo() : null;

        String decription1;
        String decription2;
        boolean description1IsCaption;
        // TV items show their title as a caption in description1 and the description text in
        // description2. Other item types show only the description text in description1.
        if (itemType == Item.Type.ITEM_TV) {
            decription1 = item.getTitle();
            decription2 = item.getDesc();
            description1IsCaption = true;
        } else {
            decription1 = item.getDesc();
            decription2 = null;
            description1IsCaption = false;
        }

        String ageRestrictions = item.getAgeRestriction();
        // Buttons depend on the purchase flag, which is non-null here because buildUiState returns
        // a progress state while it is null.
        List<ActionButton> actionButtons = mActionButtonFactory.createActionButtons(item, isPurchasedTvod);
        List<ListItem> items = mChildItemsFactory.createItems(childItems, hasPrevChildItems, hasNextChildItems);

        return new UiState(
                UiState.CONTENT,
                null,
                title,
                null/*set later*/,
                additionalTitle,
                null/*set later*/,
                position,
                logo,
                image,
                decription1,
                description1IsCaption,
                decription2,
                ageRestrictions,
                actionButtons,
                items);
    }

    /**
     * Copies every field of the constant state except the two time-dependent texts. Button and
     * item lists are shared by reference across ticks, not copied.
     */
    private UiState merge(UiState uiState, FrequentlyUpdatableUiState frequentlyUpdatableUiState) {

        return new UiState(uiState.type,
                uiState.placeholder,
                uiState.title,
                frequentlyUpdatableUiState.subtitle,
                uiState.additionalTitle,
                frequentlyUpdatableUiState.additionalSubtitle,
                uiState.position,
                uiState.logo,
                uiState.image,
                uiState.decription1,
                uiState.description1IsCaption,
                uiState.decription2,
                uiState.ageRestrictions,
                uiState.buttons,
                uiState.items);
    }

    /**
     * Holds the two texts recomputed on each tick; value equality lets distinctUntilChanged drop
     * ticks where neither text changed.
     */
    private static final class FrequentlyUpdatableUiState {
        final String subtitle;
        final String additionalSubtitle;

        public FrequentlyUpdatableUiState(String subtitle, String additionalSubtitle) {
            this.subtitle = subtitle;
            this.additionalSubtitle = additionalSubtitle;
        }


        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof FrequentlyUpdatableUiState)) return false;
            FrequentlyUpdatableUiState other = (FrequentlyUpdatableUiState) o;

            // Two null texts count as equal, so a tick that still has no rent text is treated as
            // unchanged.
            if (this.subtitle == null ? other.subtitle != null : !this.subtitle.equals(other.subtitle))
                return false;
            if (this.additionalSubtitle == null ? other.additionalSubtitle != null : !this.additionalSubtitle.equals(other.additionalSubtitle))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Hash is consistent with equals; null texts contribute the fixed constant 43.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.subtitle == null ? 43 : this.subtitle.hashCode());
            result = result * PRIME + (this.additionalSubtitle == null ? 43 : this.additionalSubtitle.hashCode());
            return result;
        }
    }

    /**
     * Immutable snapshot of the whole screen. type is one of the four constants below and decides
     * which fields onUiStateChanged reads.
     */
    private static final class UiState {
        final int type;

        final Placeholder placeholder;
        final String title;
        final String subtitle;
        final String additionalTitle;
        final String additionalSubtitle;
        final String position;
        final Image logo;
        final Image image;
        final String decription1;
        final boolean description1IsCaption;
        final String decription2;
        final String ageRestrictions;
        final List<ActionButton> buttons;
        final List<ListItem> items;

        public static final int CONTENT = 0;
        public static final int PROGRESS = 1;
        public static final int PLACEHOLDER = 2;
        public static final int DESCRIPTION = 3;

        public UiState(int type, Placeholder placeholder, String title, String subtitle, String additionalTitle,
                       String additionalSubtitle, String position, Image logo, Image image, String decription1,
                       boolean description1IsCaption, String decription2, String ageRestrictions, List<ActionButton> buttons,
                       List<ListItem> items) {
            this.type = type;
            this.placeholder = placeholder;
            this.title = title;
            this.subtitle = subtitle;
            this.additionalTitle = additionalTitle;
            this.additionalSubtitle = additionalSubtitle;
            this.position = position;
            this.logo = logo;
            this.image = image;
            this.decription1 = decription1;
            this.description1IsCaption = description1IsCaption;
            this.decription2 = decription2;
            this.ageRestrictions = ageRestrictions;
            this.buttons = buttons;
            this.items = items;
        }
    }

    /**
     * Pairs the latest model notification with the latest expanded flag, as combined in
     * subscribeUiState.
     */
    private static final class Data {
        final ItemsNotification itemsNotification;
        final boolean isDescriptionExpanded;

        public Data(ItemsNotification itemsNotification, boolean isDescriptionExpanded) {
            this.itemsNotification = itemsNotification;
            this.isDescriptionExpanded = isDescriptionExpanded;
        }
    }
}
