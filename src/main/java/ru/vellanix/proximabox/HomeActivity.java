/*
 * Hosts the home screen: a menu (MenuView fed by MenuAdapter) and one content fragment in
 * R.id.container that follows the selected menu entry. Menu data comes either from an Item carried
 * by a reopen intent or from a GetDataRequest that is retried every five seconds until it
 * succeeds. Both paths end in setMenuItemsAndSelectFragment, which picks a menu position from the
 * reopen flags and then either builds the fragment at once or moves the selection and lets
 * onMenuItemSelected build it. Partial-update ids go to the current fragment while the activity is
 * resumed and are buffered while it is paused. Key events reach the fragment before the activity's
 * own back handling.
 */
package ru.vellanix.proximabox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.octo.android.robospice.SpiceManager;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.vellanix.proximabox.activityextentions.BackgroundManagerProvider;
import ru.vellanix.proximabox.activityextentions.FrescoBackgroundManager;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetActionRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.screens.home.BaseFragment;
import ru.vellanix.proximabox.screens.home.HomeListFragment;
import ru.vellanix.proximabox.screens.menu.MenuAdapter;
import ru.vellanix.proximabox.screens.menu.MenuView;
import ru.vellanix.proximabox.screens.profile.ProfileFragment;
import ru.vellanix.proximabox.screens.remote.RemoteConnectionFragment;
import ru.vellanix.proximabox.screens.search.SearchFragment;
import ru.vellanix.proximabox.screens.settings.SettingsFragment;
import ru.vellanix.proximabox.screens.tv.TvFragment;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.update.v2.PartialUpdatable;
import ru.vellanix.proximabox.utility.SpiceUtils;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.function.Action;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;
import ru.vellanix.proximabox.widget.interfaces.ContentContainer;
import ru.vellanix.proximabox.widget.interfaces.KeyEventListener;

/**
 * Стартовый экран приложения.
 */
@SuppressWarnings("WeakerAccess")
public final class HomeActivity extends SpiceActivity
        implements BackgroundManagerProvider, PartialUpdatable, ContentContainer {

    /**
     * Intent action handled by processIntent. The EXTRA_* keys below are read only for this
     * action: an Item in EXTRA_ITEM, reopen flags in EXTRA_FLAGS, a Bundle in EXTRA_ARGS and, when
     * no item is given, a context string for the index request in EXTRA_CONTEXT.
     */
    public static final String ACTION_REOPEN = "ru.proxima.mobile.REOPEN";
    public static final String EXTRA_CONTEXT = "context";
    public static final String EXTRA_FLAGS = "flags";
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_ARGS = "args";

    /**
     * Bit flags combined with | and tested with Utility.hasFlag. For example, onCreate's fresh
     * start uses 0x01 | 0x04 = 0x05. JUMP_TO_TV is checked before JUMP_TO_ACTIVE, so it wins when
     * both are set.
     */
    public static final int FLAG_REOPEN_JUMP_TO_ACTIVE = 0x01;
    public static final int FLAG_REOPEN_JUMP_TO_TV = 0x02;
    public static final int FLAG_REOPEN_RECREATE_IF_SELECTED = 0x04;
    public static final int FLAG_REOPEN_FOCUS_TO_CONTENT = 0x08;
    public static final int FLAG_REOPEN_REQUEST_POWER_UP = 0x10;

    @SuppressWarnings({"unused", "RedundantSuppression"})
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {
            FLAG_REOPEN_JUMP_TO_ACTIVE,
            FLAG_REOPEN_JUMP_TO_TV,
            FLAG_REOPEN_RECREATE_IF_SELECTED,
            FLAG_REOPEN_FOCUS_TO_CONTENT,
            FLAG_REOPEN_REQUEST_POWER_UP
    })
    public @interface ReopenFlags {}

    private static final String TAG = "HomeActivity";
    private static final String START_ACTION_EVENT = "powerup";
    /**
     * Wait before a selection made by moving through the menu builds its fragment. A direct build
     * through selectFragment disposes the pending timer.
     */
    private static final int SETUP_FRAGMENT_DELAY_MS = 700;

    /**
     * Pause before each new attempt of a failed index-data request. The number of attempts has no
     * limit.
     */
    private static final int RETRY_REQUEST_TIMEOUT_MS = 5000;

    /**
     * Set in onCreate and cleared in onDestroy so the static updateIds can reach the live
     * activity. It is null when no instance exists.
     */
    @Deprecated
    private static HomeActivity singleInstanceLink;

    private final FrescoBackgroundManager mBackgroundExtension = new FrescoBackgroundManager();

    /**
     * Clicks only move focus into the content. Building fragments for the selected entry is done
     * by the selection listener below.
     */
    private final MenuAdapter mMenuAdapter = new MenuAdapter(this::onMenuItemClick);
    /**
     * Each holder keeps the current subscription of one kind so it can be cancelled: a pending
     * delayed fragment build, the index-data request and the power-up request. All three are
     * disposed in onDestroy.
     */
    private final SubscriptionDisposer mDelayedFragmentSelectionSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mIndexDataSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mPowerUpSubscription = new SubscriptionDisposer();
    /**
     * Ids received by updateOnlyContains while the activity is paused. The HashSet merges
     * duplicates, and onResume hands the set to the fragment and then empties it.
     */
    private final Collection<String> mPendingUpdatableIds = new HashSet<>();

    /**
     * Fragment currently in the container, or null after a removal. It is written only by onCreate
     * and selectFragment, and read by key dispatch, content focus and partial updates.
     */
    private Fragment mFragment;
    private Unbinder mUnbinder;
    /**
     * Rid of the last menu Item that was applied. Every fragment built by createAndSelectFragment
     * receives it as the "rid" argument.
     */
    private String mRid;
    /**
     * Non-null only between a selection change made by setMenuItemsAndSelectFragment and the
     * listener callback it triggers. While set, that callback builds the fragment immediately with
     * these flags instead of after the delay.
     */
    private Integer mPendingSelectionItemFlags;
    private boolean mResumed;

    @BindView(R.id.menu_view)
    protected MenuView mMenuView;

    /**
     * Fires on every menu selection change, including changes made in code through
     * setSelectedPosition.
     */
    private final OnChildViewHolderSelectedListener mOnChildViewHolderSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            HomeActivity.this.onMenuItemSelected(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackgroundExtension.onCreate(this);
        mBackgroundExtension.setBackgroundBitmap(null);

        singleInstanceLink = this;
        setContentView(R.layout.activity_home);
        // Binding must happen before the adapter and listener are attached, because mMenuView is
        // null until then.
        mUnbinder = ButterKnife.bind(this);
        mMenuView.setAdapter(mMenuAdapter);
        mMenuView.setVerticalSpacing((int) getResources().getDimension(R.dimen.vertical_list_item_spacing));
        mMenuView.addOnChildViewHolderSelectedListener(mOnChildViewHolderSelectedListener);

        // Fills the adapter before any server data is known. The item-count check below covers the
        // case where this leaves the menu empty.
        mMenuAdapter.setItems(this, null);

        // Picks up a fragment the fragment manager restored after recreation, so it is tracked
        // before any new selection.
        mFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if(mMenuAdapter.getItemCount() > 0) {
            mMenuView.setSelectedPosition(0);
        }

        // A restored instance, or any launch that is not ACTION_REOPEN, loads the index data. It
        // jumps to the active entry and rebuilds that entry's fragment even if it is already
        // selected.
        if ((savedInstanceState != null) || !processIntent(getIntent())) {
            requestIndexData(null, FLAG_REOPEN_JUMP_TO_ACTIVE | FLAG_REOPEN_RECREATE_IF_SELECTED, null);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keeps getIntent returning the newest intent rather than the one that first started the
        // activity.
        setIntent(intent);

        processIntent(intent);
    }

    /**
     * Returns true when the intent was a reopen request and has been handled, and false for any
     * other action, which onCreate treats as a plain start. With an Item the menu is built
     * directly from it; without one, the item is fetched by context. After that, either a power-up
     * action is requested, whose callbacks report statistics, or statistics are reported right
     * away.
     */
    private boolean processIntent(Intent intent) {

        final String action = intent.getAction();
        log("processIntent: " + action);
        // Установить пункты меню, даже до обновления данных с сервера
        if (ACTION_REOPEN.equals(action)) {
            final Item item = (Item)intent.getSerializableExtra(EXTRA_ITEM);
            final int flags = intent.getIntExtra(EXTRA_FLAGS, 0);
            final Bundle args = intent.getBundleExtra(EXTRA_ARGS);
            if (item == null) {
                requestIndexData(intent.getStringExtra(EXTRA_CONTEXT), flags, args);
            } else {
                setMenuItemsAndSelectFragment(item, flags, args);
                if (Utility.hasFlag(flags, FLAG_REOPEN_REQUEST_POWER_UP)) {
                    requestPowerUp(item);
                } else {
                    reportStatistic(item);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Listener and adapter are detached while mMenuView is still bound, because unbind below
        // sets the field to null.
        mPowerUpSubscription.dispose();

        mMenuView.removeOnChildViewHolderSelectedListener(mOnChildViewHolderSelectedListener);
        mMenuView.setAdapter(null);

        mBackgroundExtension.onDestroy();

        mUnbinder.unbind();
        mUnbinder = null;
        mIndexDataSubscription.dispose();
        mDelayedFragmentSelectionSubscription.dispose();
        super.onDestroy();
        // Clearing the static link turns updateIds into a no-op once this activity is gone.
        singleInstanceLink = null;
    }

    @Override
    public void expandContent(final Action action) {

        // While the menu is GONE, dispatchKeyEvent's back handling leaves it alone, because that
        // handling checks for VISIBLE.
        mMenuView.setVisibility(View.GONE);
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void collapseContent(final Action action) {

        mMenuView.setVisibility(View.VISIBLE);
        if (action != null) {
            action.run();
        }
    }

    /**
     * Обновить экраны обновляемые динамически
     * @param ids идентификаторы обновляемых объектов
     */
    @Deprecated
    public static void updateIds(final Collection<String> ids) {
        // Copies the link into a local so the null check and the call use the same reference.
        final HomeActivity activity = singleInstanceLink;
        if (activity != null) {
            activity.updateOnlyContains(ids);
        }
    }

    @Override
    public void updateOnlyContains(final Collection<String> ids) {

        // While resumed, ids go straight to the fragment; while paused, they are merged into
        // mPendingUpdatableIds. If the current fragment is not PartialUpdatable, the ids are
        // dropped.
        if (mResumed) {
            final Fragment fragment = mFragment;
            if (fragment instanceof PartialUpdatable) {
                ((PartialUpdatable)fragment).updateOnlyContains(ids);
            }
        } else {
            mPendingUpdatableIds.addAll(ids);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mBackgroundExtension.setBackgroundFromUrl(null);

        //TODO возможно сюда можно добавить поиск изменений по идентификаторам которые изменились во время паузы активности
        if (mPendingUpdatableIds.size() > 0) {
            final Fragment fragment = mFragment;
            if (fragment instanceof PartialUpdatable) {
                ((PartialUpdatable) fragment).updateOnlyContains(mPendingUpdatableIds);
            }
            mPendingUpdatableIds.clear();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super so updates arriving during the pause are buffered rather than
        // delivered.
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBackgroundExtension.onStart();
    }

    @Override
    protected void onStop() {
        mBackgroundExtension.onStop();
        super.onStop();
    }

    /**
     * Запрашивает главный набор данных.
     */
    private void requestIndexData(String context, @ReopenFlags int flags, Bundle args) {
        log("requestIndexData: " + flagsToString(flags));

        // Cancels a request that may still be retrying, so only the latest flags and args reach
        // onIndexDataChanged.
        mIndexDataSubscription.dispose();

        final SpiceManager spiceManager = Components.appComponents(this).spiceManager();

        final GetDataRequest getDataRequest = new GetDataRequest(ItemRequest.createAliasMenu(context));
        // Set by any failed attempt and never reset. A result that arrives after retries is
        // therefore delivered with hasError true; for example, fail, wait 5000 ms, then succeed
        // gives true.
        final AtomicBoolean hasError = new AtomicBoolean(false);
        // Each error is printed in debug builds, then retryWhen resubscribes after a 5000 ms
        // timer, so the request repeats until it succeeds or is disposed. Results are handled on
        // the main thread, and onTerminateDetach drops references to the callbacks when the stream
        // ends.
        final Disposable subscription = SpiceUtils.execute(spiceManager, getDataRequest)
                .doOnError(error -> {
                    hasError.set(true);
                })
                .doOnError(Utility::printStacktraceIfDebugBuild)
                .retryWhen(flowable -> flowable.flatMap(error -> Flowable.timer(RETRY_REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)))
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(item -> onIndexDataChanged(item, flags, hasError.get(), args), RxObserver::onError);
        mIndexDataSubscription.set(subscription);
    }

    /**
     * Runs on the main thread with the loaded menu item. If any attempt failed, the power-up bit
     * is removed; for example, flags 0x11 become 0x01, so the menu is built and statistics are
     * reported without asking for a power-up action.
     */
    private void onIndexDataChanged(@NonNull Item item, int flags, boolean hasError, Bundle args) {
        //TODO Как только действие стартанет проставлять признак готовности действия
        //TODO Можно исключить повторный вызов powerup в случае переоткрытия экрана если он осущестлялся ранее для текущей сессии
        //TODO При старте обновлять item актуальной версией с сервера со всеми обновленными данными
        if (hasError) {
            // Снимаем флаг `FLAG_REOPEN_REQUEST_POWER_UP` в случае ошибки
            flags &= ~FLAG_REOPEN_REQUEST_POWER_UP;
        }
        setMenuItemsAndSelectFragment(item, flags, args);
        if (Utility.hasFlag(flags, FLAG_REOPEN_REQUEST_POWER_UP)) {
            // TODO: connect to presenter, not the view (activity), move to separate class
            requestPowerUp(item);
        } else {
            reportStatistic(item);
        }
    }

    /**
     * Requests the action tied to the "powerup" event and handles the answer on the main thread.
     * Both the success path and the error path report the home-screen statistic after handling.
     */
    private void requestPowerUp(final Item item) {

        final SpiceManager spiceManager = ApiRetrofitSpiceService.getSpiceManager(this);

        final GetActionRequest actionRequest = new GetActionRequest(START_ACTION_EVENT);
        final Disposable subscription
                = SpiceUtils.execute(spiceManager, actionRequest).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        action -> onPowerupActionReceived(action, item),
                        (Throwable throwable) -> onReceivePowerupActionError(throwable, item)
                );
        mPowerUpSubscription.set(subscription);
    }

    private void onPowerupActionReceived(final ru.vellanix.proximabox.model.Action action, final Item item) {

        toast("Power up " + action.getAction());

        // Turns the received action into an actor and runs it against this activity before
        // reporting.
        ActorFactory.createActor(action).execute(this);

        reportStatistic(item);
    }

    private void onReceivePowerupActionError(final Throwable throwable, final Item item) {

        toast("Power up error " + throwable.getMessage());
        reportStatistic(item);
    }

    /**
     * Создается и выбирает фрагмент на основе начальных аргументов.
     */
    private void createAndSelectFragment(final Item item, final boolean requestFocus) {
        // Maps the item type to a fragment: LIST becomes TvFragment for TV_RUBRICATOR content and
        // HomeListFragment otherwise, while SETTINGS, SEARCH, REMOTE and PROFILE each get their
        // own fragment. Any other type gives null, which selectFragment treats as emptying the
        // container. A created fragment receives the item's id and context, the current mRid and
        // whether it should take focus.
        log("createAndSelectFragment: " + item.getTitle());
        final BaseFragment fragment;
        final Item.Type type = item.getType();
        if (type == Item.Type.LIST) {
            if (item.getContentType() == Item.ContentType.TV_RUBRICATOR) {
                fragment = new TvFragment();
            } else {
                fragment = new HomeListFragment();
            }
        } else if (type == Item.Type.SETTINGS) {
            fragment = new SettingsFragment();
        } else if (type == Item.Type.SEARCH) {
            fragment = new SearchFragment();
        } else if (type == Item.Type.REMOTE) {
            fragment = new RemoteConnectionFragment();
        } else if (type == Item.Type.PROFILE) {
            fragment = new ProfileFragment();
        } else {
            fragment = null;
        }

        if (fragment != null) {
            final Bundle args = new Bundle();
            args.putString("id", item.getId());
            args.putString("context", item.getContext());
            args.putString("rid", mRid);
            args.putBoolean("required_request_focus", requestFocus);
            fragment.setArguments(args);
        }
        selectFragment(fragment);
    }

    private void createAndSelectTvFragment(final Bundle bundle, final boolean requestFocus) {

        // Builds the TV screen from the reopen args instead of from an item. The bundle is written
        // to, so args must be non-null on this path.
        final Fragment fragment = new TvFragment();
        bundle.putBoolean("required_request_focus", requestFocus);
        fragment.setArguments(bundle);
        selectFragment(fragment);
    }

    // TODO: Проверить каким образом это влияет на активность фрагмента, возможно нужно еще и аналогичный onStop выполнять.
    private void selectFragment(final Fragment fragment) {
        // Cancels any delayed build first so a stale timer cannot replace this choice. A null
        // fragment removes whatever occupies the container; otherwise the container's content is
        // replaced, both with a fade. executePendingTransactions applies the change synchronously,
        // so mFragment and the container agree when this returns.
        mDelayedFragmentSelectionSubscription.dispose();

        if (fragment == null) {
            final Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (existingFragment != null) {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
                transaction.remove(existingFragment);
                //TODO заюзать коммит с проверкой
                transaction.commitAllowingStateLoss();
            }
        } else {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
            transaction.replace(R.id.container, fragment);
            //TODO заюзать коммит с проверкой
            transaction.commitAllowingStateLoss();
        }

        getSupportFragmentManager().executePendingTransactions();
        mFragment = fragment;
    }

    /**
     * Schedules createAndSelectFragment after SETUP_FRAGMENT_DELAY_MS on the main thread, without
     * moving focus into the content. Keeping the timer in its holder lets selectFragment or
     * onDestroy cancel it.
     */
    private void createAndSelectFragmentDelayed(final Item item) {
        final Disposable disposable = Completable.timer(SETUP_FRAGMENT_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> createAndSelectFragment(item, false), RxObserver::onError);
        mDelayedFragmentSelectionSubscription.set(disposable);
    }

    private void requestMenuFocus() {
        // requestFocusFromTouch leaves touch mode if needed before taking focus; the plain
        // requestFocus follows it.
        mMenuView.requestFocusFromTouch();
        mMenuView.requestFocus();
    }

    private void requestContentFocus() {
        // Focuses the current fragment's root view. It does nothing when there is no fragment or
        // its view has not been created yet.
        final Fragment fragment = mFragment;
        final View contentView = fragment == null ? null : fragment.getView();
        if (contentView != null) {
            //TODO здесь попробовать заюзать contentView.findFocus
            contentView.requestFocus();
        }
    }

    /**
     * Установка позиции меню и выбор фрагмента
     * Если есть данные в активной позиции фрагмента то она будет приоритетна для выбора
     */
    private void setMenuItemsAndSelectFragment(@Nullable Item item,
                                               @ReopenFlags int flags,
                                               Bundle args) {
        // Records the id and context of the entry selected before the items change, so the new
        // target can be compared with it. Position -1 means nothing was selected.
        final String selectedId;
        final String selectedContext;

        int selectedPosition = mMenuView.getSelectedPosition();
        if (selectedPosition == -1) {
            selectedId = null;
            selectedContext = null;
        } else {
            final Item selectedItem = mMenuAdapter.getItem(selectedPosition);
            selectedId  = selectedItem.getId();
            selectedContext = selectedItem.getContext();
        }

        // A target is chosen only when new items arrive. JUMP_TO_TV picks the first TV_RUBRICATOR
        // entry, and JUMP_TO_ACTIVE picks the entry whose id matches Item.findActive.
        int menuPosition = -1;
        if (item != null) {
            mRid = item.getRid();
            mMenuAdapter.setItems(this, item.getItems());

            // Refresh selected position if it was changed
            selectedPosition = mMenuView.getSelectedPosition();

            if (Utility.hasFlag(flags, FLAG_REOPEN_JUMP_TO_TV)) {
                menuPosition = mMenuAdapter.findPositionByCondition(
                        it -> it.getContentType() == Item.ContentType.TV_RUBRICATOR);
            } else if (Utility.hasFlag(flags, FLAG_REOPEN_JUMP_TO_ACTIVE)) {
                final Item active = Item.findActive(item.getItems());
                if (active != null) {
                    menuPosition = mMenuAdapter.findPositionById(active.getId());
                }
            }
        }

        boolean focusContent = Utility.hasFlag(flags, FLAG_REOPEN_FOCUS_TO_CONTENT);
        // Without a flag-chosen target, the previously selected id is kept if it still exists;
        // otherwise the first entry is used.
        if (menuPosition == -1) {
            menuPosition = mMenuAdapter.findPositionById(selectedId);
            if (menuPosition == -1) {
                menuPosition = 0;
            }
        }

        // With an empty menu, position 0 fails this check, and the else branch then does nothing.
        if (menuPosition < mMenuAdapter.getItemCount()) {

            if (Utility.hasFlag(flags, FLAG_REOPEN_JUMP_TO_TV)) {
                mMenuView.setSelectedPosition(menuPosition);
                createAndSelectTvFragment(args, focusContent);
            } else {
                final Item itemToSelect = mMenuAdapter.getItem(menuPosition);
                // Same entry as before: its fragment is kept unless RECREATE_IF_SELECTED is set or
                // the context changed. For example, the same id with context "x" before and "y"
                // now forces a rebuild.
                if (Utility.equalsObjects(itemToSelect.getId(), selectedId)) {
                    // При переоткрытии главного экрана - заново создаём фрагмент если указано соответствующее поведение.
                    if (Utility.hasFlag(flags, FLAG_REOPEN_RECREATE_IF_SELECTED)
                            || !TextUtils.equals(itemToSelect.getContext(), selectedContext)) {
                        createAndSelectFragment(itemToSelect, focusContent);
                    }
                } else {
                    // Replacing the items may already have left the selection on the target.
                    // Because the selection does not move here, the fragment is built directly.
                    if (selectedPosition == menuPosition) {
                        createAndSelectFragment(itemToSelect, focusContent);
                    } else {
                        // Moving the selection triggers onMenuItemSelected, which sees these flags
                        // and builds the fragment without the delay and with the requested focus.
                        mPendingSelectionItemFlags = flags;
                        mMenuView.setSelectedPosition(menuPosition);
                    }
                }
            }
            // Focus stays in the menu unless FOCUS_TO_CONTENT was requested.
            if (!focusContent) {
                requestMenuFocus();
            }
        } else {
            // For a non-empty menu whose target is out of range, the code falls back to entry 0.
            if (mMenuAdapter.getItemCount() > 0) {

                if (selectedPosition == 0) {
                    // В случае когда позиция совпадает, то нужно форсировать создание соответствующего
                    // фрагмента поскольку он может отсутствовать если его создание было отложено из-за
                    // множества последовательных нажатий вниз.
                    createAndSelectFragment(mMenuAdapter.getItem(0), false);
                }
                mMenuView.setSelectedPosition(0);
                requestMenuFocus();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        final int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press, so held-key repeats and ACTION_UP never
        // move focus.
        final boolean isKeyPress = (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN);

        boolean handled = false;
        final Fragment fragment = mFragment;

        // The fragment gets first refusal on every key; only keys it leaves unhandled reach the
        // back logic and super.
        if (fragment instanceof KeyEventListener) {
            handled = ((KeyEventListener)fragment).dispatchKeyEvent(event);
        }

        if (!handled) {
            // Обработка кнопки возврата
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                // First back press while the menu is visible but unfocused pulls focus back to the
                // menu and consumes the key.
                if (isKeyPress) {
                    final MenuView menuView = mMenuView;
                    if ((menuView != null) && !menuView.isFocused() && (menuView.getVisibility() == View.VISIBLE)) {
                        menuView.requestFocus();
                        handled = true;
                    }
                }
                // When SystemHelper.isUidSystem is true, an unhandled back or escape is consumed,
                // so the activity's default back handling never sees it.
                if (!handled && SystemHelper.isUidSystem(this)) {
                    handled = true;
                }
            }
        }

        return handled || super.dispatchKeyEvent(event);
    }

    private void toast(String msg) {
    }

    private static String flagsToString(int flags) {
        return "production build";
    }

    private static void log(String message) {
    }

    @Override
    public FrescoBackgroundManager getBackgroundManager() {
        return mBackgroundExtension;
    }

    /**
     * @param position индекс элемента
     */
    private void onMenuItemSelected(int position) {
        // -1 means no selection. Selections caused by setMenuItemsAndSelectFragment carry pending
        // flags, build at once with the requested focus and then clear the flags. All other
        // selections, such as moving through the menu, build after the delay.
        if(position != -1) {
            final Item item = mMenuAdapter.getItem(position);
            if (mPendingSelectionItemFlags != null) {
                log("onItemSelected with flags " + flagsToString(mPendingSelectionItemFlags));
                createAndSelectFragment(item, Utility.hasFlag(mPendingSelectionItemFlags, FLAG_REOPEN_FOCUS_TO_CONTENT));
                mPendingSelectionItemFlags = null;
            } else {
                createAndSelectFragmentDelayed(item);
            }
        }
    }

    private void onMenuItemClick(int position) {
        // The clicked position is ignored: the click only moves focus into the fragment already
        // built for the selected entry.
        requestContentFocus();
    }

    private void reportStatistic(final Item item) {
        // Reports the menu item as a "screen_home" event. It runs at the end of each reopen or
        // index load, after the power-up answer when one was requested.
        StatisticHelper.reportMenu(this, "screen_home", null, null, item.getId(), null);
    }

}
