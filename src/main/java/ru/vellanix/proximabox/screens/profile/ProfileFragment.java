/*
 * Shows the profile's items in a leanback grid and switches between a progress wheel, a
 * placeholder and the content. onCreate builds the component, which sets mPresenter, and registers
 * the presenter and model as lifecycle observers. onViewCreated binds the views and attaches the
 * adapter, the selection listener and the scroll observer, and onDestroyView detaches them again.
 * Scrolling to the progress row at either end notifies the presenter, and each selection change
 * reports the anchor item. A pending-focus flag moves focus into the grid once content arrives.
 */
package ru.vellanix.proximabox.screens.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.home.BaseFragment;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionListAdapter;
import ru.vellanix.proximabox.ui.abstractcollection.ItemType;
import ru.vellanix.proximabox.utility.HorizontalCenterLayoutChangeListener;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;
import ru.vellanix.proximabox.widget.recyclerview.OnScrollToProgressRequest;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

public final class ProfileFragment extends BaseFragment implements ProfileContract.View {

    private static final int PROGRESS_TYPE = ItemType.PROGRESS.toInt();

    // View
    @BindView(R.id.content_view)
    BaseGridView mContentView;
    @BindView(R.id.progress)
    protected ProgressWheel mProgressView;
    @BindView(R.id.placeholder)
    protected AppPlaceholderView mPlaceholderView;
    private Unbinder mUnbinder;

    // MVP
    private ProfileContract.Presenter mPresenter;

    /**
     * A single listener instance is shared by the placeholder and progress views; it is added in
     * onViewCreated and removed in onDestroyView.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new HorizontalCenterLayoutChangeListener();

    // ScrollObserver
    private ScrollObserver mScrollObserver;

    /**
     * The adapter belongs to the fragment rather than to its view, so the same adapter object
     * survives view re-creation and is attached again in onViewCreated.
     */
    private final AbstractCollectionListAdapter mAdapter = new AbstractCollectionListAdapter(1);

    /**
     * Both requests get the progress item type and the adapter, with 0 for the start request and 1
     * for the end request. Their callbacks read mPresenter only when invoked, which matters
     * because the field is still null when these initialisers run.
     */
    private final ScrollObserver.Request mOnScrollToStart = new OnScrollToProgressRequest(0, PROGRESS_TYPE, mAdapter, () -> mPresenter.onScrollToStartProgressItem());
    private final ScrollObserver.Request mOnScrollToEnd = new OnScrollToProgressRequest(1, PROGRESS_TYPE, mAdapter, () -> mPresenter.onScrollToEndProgressItem());

    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // The check rejects NO_POSITION and any position past the adapter's current size, so
            // getItem is only called with a valid index.
            if (mAdapter.getItemCount() > position && position != RecyclerView.NO_POSITION) {
                mPresenter.onAnchorItemChanged(mAdapter.getItem(position));
            }
        }
    };
    /**
     * The flag is set from the launch extra in onCreate and set again whenever a placeholder is
     * shown. The next showContent consumes it to focus the grid once.
     */
    private boolean mPendingFocusRequest;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // build sets mPresenter through setPresenter, so the next line already passes a non-null
        // presenter to the lifecycle helper.
        final ProfileComponent component = ProfileComponent.build(getContext(), this, getExtraId(), getExtraContext());

        LifecycleHelper.addObservers(this, mPresenter, component.getModel());

        mPendingFocusRequest = isExtraRequiredRequestFocus();
    }

    @Override
    public android.view.View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(final android.view.View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because every following line uses the bound views.
        mUnbinder = ButterKnife.bind(this, view);
        mPlaceholderView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        mProgressView.addOnLayoutChangeListener(mOnLayoutChangeListener);

        // The method reference evaluates mPresenter right here, so the presenter must already be
        // set when the view is created, which onCreate ensures.
        mAdapter.setItemClickListener(mPresenter::onItemClick);

        mContentView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.horizontal_list_item_spacing));
        mContentView.setHasFixedSize(false);
        mContentView.setItemAnimator(null);
        mContentView.setAdapter(mAdapter);
        mContentView.addOnChildViewHolderSelectedListener(mOnSelectedListener);

        // ScrollObserver
        mScrollObserver = new ScrollObserver(mContentView);
        mScrollObserver.setStartRequest(mOnScrollToStart);
        mScrollObserver.setEndRequest(mOnScrollToEnd);
        mScrollObserver.attachListeners();

        // Each new view starts on the progress wheel and stays there until the presenter calls
        // showContent or showPlaceholder.
        showProgress();
    }

    @Override
    public void onDestroyView() {
        mProgressView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mPlaceholderView.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        // Clearing the requests and dropping the observer removes the fragment's only path to the
        // old grid through it; onViewCreated creates a fresh observer.
        mScrollObserver.setStartRequest(null);
        mScrollObserver.setEndRequest(null);
        mScrollObserver.detachListeners();
        mScrollObserver = null;

        mContentView.removeOnChildViewHolderSelectedListener(mOnSelectedListener);
        // Detaching the adapter from the old grid lets the fragment-scoped adapter be attached to
        // the next view.
        mContentView.setAdapter(null);

        mAdapter.setItemClickListener(null);

        // Unbinding nulls the three bound view fields, so view-dependent calls such as showContent
        // must not arrive after this point.
        mUnbinder.unbind();
        mUnbinder = null;

        super.onDestroyView();
    }

    @Override
    public void setPresenter(final ProfileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public ProfileContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onReportStatistic(final String categoryId, final String itemId, final String itemName, final String subcategoryId, final String subcategoryName) {
        // Every report is sent under fixed screen and profile category values, and the category
        // and subcategory arguments are ignored; only the item id and name pass through.
        super.onReportStatistic("screen_profile", itemId, itemName, "profile", "Профиль");
    }

    @Override
    public void showProgress() {
        mPlaceholderView.setVisibility(android.view.View.GONE);
        mContentView.setVisibility(android.view.View.GONE);
        mProgressView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void showPlaceholder(final Placeholder placeholder) {
        // Focus is checked before the grid is hidden, so focus that sat inside this fragment's
        // view moves to the placeholder.
        final android.view.View focusedView = getView().findFocus();
        final boolean focused = focusedView != null;

        mPlaceholderView.setVisibility(android.view.View.VISIBLE);
        mPlaceholderView.bind(placeholder, view -> mPresenter.onPlaceholderButtonClick());

        mContentView.setVisibility(android.view.View.GONE);
        mProgressView.setVisibility(android.view.View.GONE);

        if (focused) {
            mPlaceholderView.requestFocus();
        }

        // Re-arming the flag makes the next showContent move focus into the grid again.
        mPendingFocusRequest = true;
    }

    @Override
    public void showContent(final List<AbstractCollectionItem> items) {
        mPlaceholderView.setVisibility(android.view.View.GONE);
        mContentView.setVisibility(android.view.View.VISIBLE);
        mProgressView.setVisibility(android.view.View.GONE);

        // Visibility is switched before the items are set, so the grid is already visible when it
        // is asked for focus below.
        mAdapter.setItems(items);

        if (mPendingFocusRequest) {
            mPendingFocusRequest = false;
            mContentView.requestFocus();
        }
    }

    @Override
    public void setSelectedItemPosition(final int position) {
        mContentView.setSelectedPosition(position);
    }

    @Override
    public void executeActor(final Actor actor) {
        actor.execute(getContext());
    }
}
