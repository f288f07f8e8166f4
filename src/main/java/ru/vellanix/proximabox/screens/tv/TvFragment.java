/*
 * Android fragment that renders the TV screen as a horizontal grid of collections, with progress
 * and placeholder views in the same layout. Because the instance is retained, onCreate builds the
 * component once and passes presenter and model to LifecycleHelper.addObservers. The presenter
 * then drives showProgress, showPlaceholder and showContent, and each of these leaves exactly one
 * of the three views visible. Adapter callbacks go to the presenter while the fragment records
 * which collection and item hold focus, and dispatchKeyEvent uses that record to turn left, back
 * and right presses at the grid's ends into presenter navigation.
 */
package ru.vellanix.proximabox.screens.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.HorizontalGridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.home.BaseFragment;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.utility.HorizontalCenterLayoutChangeListener;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.function.Action;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.interfaces.ContentContainer;
import ru.vellanix.proximabox.widget.interfaces.KeyEventListener;

public final class TvFragment extends BaseFragment implements TvContract.View, KeyEventListener {

    /**
     * Argument key for the context depth; onCreate reads it with -1 as the default when it is
     * absent.
     */
    public static final String EXTRA_TV_CATEGORY_CONTEXT_DEEP = "tv_category_context_deep";

    private TvContract.Presenter mPresenter;

    @BindView(R.id.content)
    HorizontalGridView mContentView;

    @BindView(R.id.progress)
    View mProgressView;

    @BindView(R.id.placeholder)
    AppPlaceholderView mPlaceholderView;

    private Unbinder mUnbinder;

    private boolean mIsContentExpanded;
    private boolean mPendingFocusRequest;
    private boolean mIsStarted;

    private String mFocusedCollectionId;
    private String mFocusedItemId;

    private List<CollectionListItem> mItems;

    /**
     * Shared by the placeholder and progress views; both registrations are removed in
     * onDestroyView.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener =
            new HorizontalCenterLayoutChangeListener();

    /**
     * Created once per instance, so it outlives each view hierarchy of this retained fragment.
     */
    private final HorizontalListAdapter mAdapter = new HorizontalListAdapter();

    public TvFragment() {
        // Keeps this instance, with its presenter, model and adapter, across activity recreation,
        // so onCreate and the component build run once.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, or this line throws.
        int deep = getArguments().getInt(EXTRA_TV_CATEGORY_CONTEXT_DEEP, -1);
        // build calls setPresenter on this fragment, which is why mPresenter is already set on the
        // next line.
        TvComponent component = TvComponent.build(getActivity(), this, getExtraId(), getExtraContext(), deep);

        LifecycleHelper.addObservers(TvFragment.this, mPresenter, component.getModel());

        // Seeds the pending-focus flag that the next showContent consumes.
        mPendingFocusRequest = isExtraRequiredRequestFocus();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          ViewGroup container,
                                          Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tv_fragment, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the @BindView fields through TvFragment_ViewBinding; nothing may touch those views
        // before this.
        mUnbinder = ButterKnife.bind(this, view);

        mPlaceholderView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        mProgressView.addOnLayoutChangeListener(mOnLayoutChangeListener);

        // getDimension returns pixels as a float and the cast truncates; one value feeds both grid
        // spacing and the divider decoration.
        int spacing = (int) getResources().getDimension(R.dimen.tv_collection_spacing);

        mContentView.setHorizontalSpacing(spacing);

        CollectionDividerDecoration dividerDecoration =
                new CollectionDividerDecoration(getContext(), spacing);

        mContentView.addItemDecoration(dividerDecoration);

        mContentView.setAdapter(mAdapter);

        // The adapter forwards clicks, focus and scroll events to mItemActionListener;
        // onDestroyView clears it again.
        mAdapter.setItemActionListener(mItemActionListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Until this flag is set, dispatchKeyEvent returns false and leaves every key to default
        // handling.
        mIsStarted = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (!mIsStarted) {
            return false;
        }

        int keyCode = event.getKeyCode();
        // Repeat and ACTION_UP events only reach the helpers as flags; the helpers act on an
        // initial ACTION_DOWN alone.
        boolean isInitialPress = event.getRepeatCount() == 0;
        boolean isActionDown = event.getAction() == KeyEvent.ACTION_DOWN;

        boolean isBackKey =
                keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE;

        // Left and back share one handler; isBackKey matters because only back or escape may step
        // the grid's selection backwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || isBackKey) {
            return dispatchBackEvent(isInitialPress, isBackKey, isActionDown);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return dispatchForwardEvent(isInitialPress, isActionDown);
        }

        return false;
    }

    @Override
    public void onStop() {

        // Cleared before super.onStop so no key is intercepted once stopping has begun.
        mIsStarted = false;

        super.onStop();
    }

    @Override
    public void onDestroyView() {

        mProgressView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mPlaceholderView.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        mContentView.setOnKeyListener(null);

        // The retained adapter must not keep the discarded grid registered as an observer.
        mContentView.setAdapter(null);

        // unbind nulls the bound view fields, so the view fields cannot be used after this call.
        mUnbinder.unbind();
        mUnbinder = null;

        mAdapter.setItemActionListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(TvContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public TvContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showProgress() {
        // INVISIBLE rather than GONE keeps each view's layout space while only one of the three is
        // shown.
        mContentView.setVisibility(android.view.View.INVISIBLE);
        mProgressView.setVisibility(android.view.View.VISIBLE);
        mPlaceholderView.setVisibility(android.view.View.INVISIBLE);
    }

    @Override
    public void showPlaceholder(Placeholder placeholder) {
        // Read before hiding the grid, because hiding the focused grid would lose the focus this
        // check looks for.
        boolean hasFocus = getView().findFocus() != null;

        mContentView.setVisibility(android.view.View.INVISIBLE);
        mProgressView.setVisibility(android.view.View.INVISIBLE);
        mPlaceholderView.setVisibility(android.view.View.VISIBLE);

        mPlaceholderView.bind(placeholder, v -> mPresenter.onPlaceholderButtonClick());

        if (hasFocus) {
            mPlaceholderView.requestFocus();
        }

        // Makes the next showContent put focus back into the grid.
        mPendingFocusRequest = true;
    }

    @Override
    public void showContent(List<CollectionListItem> items, boolean isExpanded) {

        // Kept so the focus listener can map a collection id to its index.
        mItems = items;

        mContentView.setVisibility(android.view.View.VISIBLE);
        mProgressView.setVisibility(android.view.View.INVISIBLE);
        mPlaceholderView.setVisibility(android.view.View.INVISIBLE);

        mIsContentExpanded = isExpanded;
        FragmentActivity activity = getActivity();
        // With a ContentContainer activity the item update is handed over as an action to
        // expandContent or collapseContent; otherwise the items are set at once.
        if (activity instanceof ContentContainer) {
            ContentContainer contentContainer = (ContentContainer) activity;

            Action action = () -> mAdapter.setItems(items);
            if (isExpanded) {
                contentContainer.expandContent(action);
            } else {
                contentContainer.collapseContent(action);
            }
        } else {
           mAdapter.setItems(items);
        }

        // При первом показе выделяем последнюю коллекцию
        if (mInitialPendingFocusRequest) {
            mInitialPendingFocusRequest = false;
            // A null or empty list gives pos -1 and a single collection gives 0, so neither
            // selects anything; three collections select index 2. The flag is already cleared, so
            // this runs on the first showContent only.
            int itemCount = items == null ? 0 : items.size();
            int pos = itemCount - 1;
            if (pos > 0) {
                mContentView.setSelectedPosition(pos);
            }
        }

        // Expanded content always takes focus; collapsed content takes it only when a request is
        // pending.
        if (mPendingFocusRequest || isExpanded) {
            mPendingFocusRequest = false;
            mContentView.requestFocus();
        }
    }

    @Override
    public void executeActor(Actor actor) {
        actor.execute(getActivity());
    }

    /**
     * Returns whether the key is consumed. For example, back with selection 2 moves the selection
     * to 1, and left with the first collection focused in expanded content calls onBackPressed.
     * When both cases hold, the scroll wins.
     */
    private boolean dispatchBackEvent(boolean isInitialPress, boolean isBackKey, boolean isActionDown) {

        // Null when the adapter is empty, so isExpanded is then true only if mFocusedCollectionId
        // is also null.
        String firstCollection =
                mAdapter.getItemCount() < 1 ? null : mAdapter.getItem(0).getId();

        int position = mContentView.getSelectedPosition();

        boolean canScrollBack =
                position != HorizontalGridView.NO_POSITION && position > 0 && isBackKey;

        boolean isExpanded =
                ObjectsCompat.equals(firstCollection, mFocusedCollectionId) && mIsContentExpanded;

        // Не перехватим кнопку назад, если текущая коллекция свёрнута и невозможно
        // сделать обычный скролл фокуса по сетке
        if (!isExpanded && !canScrollBack) {
            // Returning false lets the grid move focus left normally or lets back reach the
            // activity.
            return false;
        }

        // The method still returns true for repeats and ACTION_UP below, so those events do not
        // fall through to default handling.
        if (isInitialPress && isActionDown) {
            if (canScrollBack) {
                mContentView.setSelectedPosition(position - 1);
            } else {
                mPresenter.onBackPressed();
            }
        }

        return true;
    }

    /**
     * Unlike the back handler, this consumes only the initial ACTION_DOWN and only when focus is
     * in the last collection; every other right press returns false and moves focus normally.
     */
    private boolean dispatchForwardEvent(boolean isInitialPress, boolean isActionDown) {

        CollectionListItem lastCollection =
                mAdapter.getItemCount() < 1 ? null : mAdapter.getItem(mAdapter.getItemCount() - 1);

        boolean areSameCollections =
                lastCollection != null && ObjectsCompat.equals(lastCollection.getId(), mFocusedCollectionId);

        if (!areSameCollections || !(isInitialPress && isActionDown)) {
            return false;
        }

        // Looks up the focused item by the id recorded in the focus listener; if none matches, the
        // press is still consumed but nothing is forwarded.
        ListItem focusedItem =
                Lists.search(lastCollection.getItems(), item -> ObjectsCompat.equals(item.getId(), mFocusedItemId));

        if (focusedItem != null) {
            mPresenter.onForwardClick(mFocusedCollectionId, focusedItem);
        }

        return true;
    }

    /**
     * Belongs to the retained instance, so the first-show selection is not repeated after the
     * activity is recreated.
     */
    private boolean mInitialPendingFocusRequest = true;

    /**
     * Forwards adapter events to the presenter and keeps mFocusedCollectionId and mFocusedItemId,
     * which both dispatch helpers rely on.
     */
    private HorizontalListAdapter.ItemActionListener mItemActionListener =
            new HorizontalListAdapter.ItemActionListener() {

                @Override
                public void onItemClick(String categoryId, ListItem item) {
                    mPresenter.onItemClick(categoryId, item);
                }

                @Override
                public void onItemFocusChanged(String categoryId, ListItem item, boolean hasFocus) {
                    mPresenter.onItemFocusChanged(categoryId, item, hasFocus);

                    if (hasFocus) {
                        mFocusedCollectionId = categoryId;
                        mFocusedItemId = item.getId();

                        if (mItems != null) {
                            CollectionListItem collection = Lists.search(mItems,
                                    it -> ObjectsCompat.equals(it.getId(), categoryId));

                            if (collection != null) {
                                // Posted, so the adapter change runs after the current focus
                                // callback has returned.
                                getView().post(() ->
                                        mAdapter.setFocusedCollectionIndex(collection.getIndex()));
                            }
                        }

                    } else {
                        // Clears only if the item losing focus is the one recorded, so a late loss
                        // event for an older item leaves newer focus state intact.
                        if (ObjectsCompat.equals(mFocusedCollectionId, categoryId)
                            && ObjectsCompat.equals(mFocusedItemId, item.getId())) {

                            mFocusedCollectionId = null;
                            mFocusedItemId = null;

                            // NO_INDEX marks that no collection holds focus.
                            getView().post(() -> mAdapter.setFocusedCollectionIndex(CollectionListItem.NO_INDEX));
                        }
                    }
                }

                @Override
                public void onScrollToStartProgressItem(String categoryId) {
                    mPresenter.onScrollToStartProgressItem(categoryId);
                }

                @Override
                public void onScrollToEndProgressItem(String categoryId) {
                    mPresenter.onScrollToEndProgressItem(categoryId);
                }

                @Override
                public void onAnchorItemChanged(String categoryId, ListItem anchorItem) {
                    mPresenter.onAnchorItemChanged(categoryId, anchorItem);
                }
            };
}
