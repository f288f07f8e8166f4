/*
 * Shows one home list: it loads an Item through the spice manager, puts its children into a
 * HomeListAdapter and switches between a progress wheel, a placeholder and the list. Loading
 * starts in onActivityCreated, and each new request cancels the previous one through
 * mRequestReference. On success the listener fills the adapter, selects the active row and hides
 * progress, which lets the data-set listener choose between placeholder and list. Callbacks check
 * the bound views because they may run after onDestroyView has unbound them.
 */
package ru.vellanix.proximabox.screens.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Collection;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.screens.home.item.LifecycleUpdateRule;
import ru.vellanix.proximabox.update.v2.PartialUpdatable;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.HorizontalCenterLayoutChangeListener;
import ru.vellanix.proximabox.utility.SpiceRequestReference;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;

public final class HomeListFragment extends BaseFragment implements PartialUpdatable {

    @BindView(R.id.list)
    protected HomeListView mListView;

    @BindView(R.id.progress)
    protected ProgressWheel mProgressView;

    @BindView(R.id.placeholder)
    protected AppPlaceholderView mPlaceholderView;

    private Unbinder mUnbinder;

    /**
     * Built at field initialisation with the fragment's lifecycle and kept across view
     * recreations, so it outlives each bound list.
     */
    private final HomeListAdapter mAdapter = new HomeListAdapter(new LifecycleUpdateRule(getLifecycle()));

    /**
     * Holds the current request so it can be cancelled on retry or when the view is destroyed.
     */
    private final SpiceRequestReference mRequestReference = new SpiceRequestReference();

    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new HorizontalCenterLayoutChangeListener();

    /**
     * Skipped while loading, so the list is not shown or hidden mid-request;
     * setProgressVisible(false) calls it again once spinning stops.
     */
    private final HomeListView.OnDataSetChangedListener mOnDataSetChangedListener = adapter -> {
        if (mPlaceholderView == null || mListView == null || mProgressView == null || mProgressView.isSpinning()) {
            return;
        }

        if (Common.shouldShowPlaceholder(adapter)) {
            mPlaceholderView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mPlaceholderView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    };

    private final RequestListener<Item> mRequestListener = new RequestListener<Item>() {
        @Override
        public void onRequestFailure(SpiceException e) {
            // Clicking the error placeholder retries the whole request.
            bindPlaceholder(Placeholder.create(getActivity(), e), v -> request());
            setProgressVisible(false);
        }

        @Override
        public void onRequestSuccess(Item result) {
            // bindPlaceholder skips the call when create returns null.
            bindPlaceholder(Placeholder.create(getActivity(), result), null);
            mAdapter.setItems(result.getItems());
            if (mListView != null) {
                int selected = mAdapter.findActive();
                // Selection changes only when an active position exists and differs from the
                // current one.
                if (mListView.getSelectedItemPosition() != selected && selected != -1) {
                    mListView.setSelection(selected);
                }
                if (isExtraRequiredRequestFocus()) {
                    // Focus is requested only when the arguments asked for it; posting defers it
                    // to a later pass of the list's message queue.
                    mListView.post(() -> mListView.requestFocus());
                }
            }

            // Hiding progress last makes the data-set listener see the filled adapter.
            setProgressVisible(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View res = inflater.inflate(R.layout.home_tape_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, res);
        mListView.setOnDataSetChangedListener(mOnDataSetChangedListener);
        // Up and down focus both name the list's own id, so vertical focus moves stay on the list.
        mListView.setNextFocusUpId(mListView.getId());
        mListView.setNextFocusDownId(mListView.getId());
        // The adapter unbinds rows as the list moves them to its scrap heap.
        mListView.setRecyclerListener(mAdapter);
        mListView.setAdapter(mAdapter);
        mPlaceholderView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        mProgressView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        return res;
    }

    @Override
    public void onDestroyView() {
        // Cancelling first keeps a late result from filling views that are about to be released.
        mRequestReference.cancel();
        mProgressView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mPlaceholderView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mListView.setOnDataSetChangedListener(null);
        mListView.setOnItemClickListener(null);
        mListView.setAdapter(null);
        mListView.setRecyclerListener(null);
        // Unbinding comes last because the calls above still need the bound views.
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    @Override
    public void updateOnlyContains(Collection<String> ids) {
        if (mListView != null) {
            // Only the list's attached children get the ids; each one that is PartialUpdatable
            // filters them itself.
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View child = mListView.getChildAt(i);
                if (child instanceof PartialUpdatable) {
                    PartialUpdatable updatable = (PartialUpdatable) child;
                    updatable.updateOnlyContains(ids);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after BaseFragment clears the background, then starts loading.
        super.onActivityCreated(savedInstanceState);
        request();
    }

    private void request() {
        SpiceManager spice = ApiRetrofitSpiceService.getSpiceManager(getActivity());
        // Cancels the previously held request before the new one replaces it.
        mRequestReference.cancel();
        GetDataRequest request = new GetDataRequest(ItemRequest.createAliasHomeList(getExtraId(), getExtraContext()));
        mRequestReference.set(request);
        spice.execute(request, mRequestListener);
        setProgressVisible(true);
    }

    private void bindPlaceholder(Placeholder placeholder, View.OnClickListener onClickListener) {
        if (mPlaceholderView != null && placeholder != null) {
            mPlaceholderView.bind(placeholder, onClickListener);
        }
    }

    private void setProgressVisible(boolean visible) {
        // Does nothing once the views are unbound.
        if (mPlaceholderView == null || mListView == null || mProgressView == null) {
            return;
        }

        if (visible) {
            mPlaceholderView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.spin();
        } else {
            mProgressView.setVisibility(View.GONE);
            mProgressView.stopSpinning();
            // After loading ends, the data-set listener decides between placeholder and list.
            mOnDataSetChangedListener.onDataSetChanged(mListView.getAdapter());
        }
    }
}
