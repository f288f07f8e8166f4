/*
 * Base screen that loads a channel list through RoboSpice and shows it in an eight-row
 * HorizontalGridView, alongside a progress wheel, a placeholder and a header with the selected
 * position and the total count. onStart issues the list request that the subclass builds in
 * onCreateRequest. Its listener fills ChannelsAdapter, hides progress and, when enabled, sends a
 * second request for the last-channel event so that channel can be preselected. Clicks reach
 * onChannelClick through a listener set on each child while it is attached. Views are bound in
 * onCreate and unbound in onDestroy, after both requests are cancelled.
 */
package ru.vellanix.proximabox.screens.channels;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.GetActionRequest;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.SpiceRequestReference;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;

public abstract class AbstractChannelsActivity extends AppCompatActivity {

    /**
     * Event name passed to GetActionRequest in requestLastChannel; the returned action decides
     * which channel gets preselected.
     */
    private static final String LAST_CHANNEL_EVENT = "channel_playing";

    @BindView(R.id.channels_dialog_count)
    protected TextView mCountTextView;

    @BindView(R.id.channels_dialog_list)
    protected HorizontalGridView mRecyclerView;

    @BindView(R.id.placeholder_view)
    protected AppPlaceholderView mPlaceholderView;

    @BindView(R.id.progress_view)
    protected ProgressWheel mProgressWheel;

    @BindView(R.id.channels_dialog_current_position)
    protected TextView mPositionTextView;

    @BindView(R.id.channels_dialog_header)
    protected View mHeaderView;

    @BindView(R.id.channels_dialog_title)
    protected TextView mTitleTextView;

    private Unbinder mUnbinder;
    /**
     * Created with the activity and attached to the grid in onCreate; holds the channels from the
     * last successful list load.
     */
    private final ChannelsAdapter mAdapter = new ChannelsAdapter();
    /**
     * The list request and the last-channel request are held separately, so each can be cancelled
     * when it is reissued or in onDestroy without touching the other.
     */
    private final SpiceRequestReference mReference = new SpiceRequestReference();
    private final SpiceRequestReference mLastChannelReference = new SpiceRequestReference();
    /**
     * Sets the shared click listener on each child as it attaches and clears it on detach, so only
     * children currently in the grid respond to clicks.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mOnChildAttachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnClickListener(mOnChildClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            view.setOnClickListener(null);
        }
    };
    private final View.OnClickListener mOnChildClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Returns when the views are already unbound, or when the child has no adapter
            // position, for example while it is being removed.
            if (mRecyclerView == null) {
                return;
            }

            final int position = mRecyclerView.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            final Item item = mAdapter.getItemAt(position);
            AbstractChannelsActivity.this.onChannelClick(item);
        }
    };

    private final OnChildViewHolderSelectedListener mOnChildViewHolderSelectedListener = new OnChildViewHolderSelectedListener() {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
                                              int position, int subposition) {
            super.onChildViewHolderSelected(parent, child, position, subposition);
            // Shows the selection 1-based, so position 0 displays "1".
            mPositionTextView.setText(String.valueOf(position + 1));
        }

    };

    private final RequestListener<Item> mRequestListener = new RequestListener<Item>() {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // On failure the placeholder gets a click listener that reruns the whole list request.
            bindPlaceholder(Placeholder.create(AbstractChannelsActivity.this, exception),
                    view -> AbstractChannelsActivity.this.request());
            setProgressVisible(false);
        }

        @Override
        public void onRequestSuccess(Item item) {
            // mItem is stored even when null, so the next onStart requests again; only a non-null
            // item fills the adapter and the count, e.g. 120 channels show "/120".
            mItem = item;
            if (item != null) {
                AbstractChannelsActivity.this.onItemLoaded(item);
                mCountTextView.setText("/" + item.getItems().length);
                mAdapter.setChannels(item.getItems());
            }
            // The placeholder is built from the item, possibly null, and has no retry listener on
            // success.
            bindPlaceholder(Placeholder.create(AbstractChannelsActivity.this, item), null);
            // The wheel still spins while setChannels notifies, so the observer's update returns
            // early; hiding progress here is what lets the list or the placeholder appear.
            setProgressVisible(false);

            // The last-channel request shows the wheel again until it returns.
            if (mSelectLastChannel) {
                requestLastChannel();
            }
        }
    };

    private final RequestListener<Action> mLastChannelRequestListener = new RequestListener<Action>() {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure only hides progress and leaves the current selection as it is.
            setProgressVisible(false);
        }

        @Override
        public void onRequestSuccess(Action action) {
            setProgressVisible(false);
            final String channelId = getChannelId(action);
            if (channelId != null) {
                int pos = mAdapter.getPosition(channelId);
                // An id not found in the adapter gives -1, which Math.max turns into the first
                // position.
                setSelection(Math.max(pos, 0));
            }
        }
    };

    /**
     * Any insert, removal or full change in the adapter re-decides between list and placeholder;
     * this does nothing while the wheel spins.
     */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            updatePlaceholderVisibility(mAdapter);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updatePlaceholderVisibility(mAdapter);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updatePlaceholderVisibility(mAdapter);
        }

    };

    /**
     * Last list response; while it is non-null, onStart skips reloading.
     */
    private Item mItem;
    /**
     * Set by subclasses and read after each successful list load.
     */
    private boolean mSelectLastChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_channels);

        // Must run before the grid setup below, because it fills mRecyclerView and the other view
        // fields.
        mUnbinder = ButterKnife.bind(this);

        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        mRecyclerView.setHasFixedSize(true);
        // Items are laid out in eight rows that scroll horizontally.
        mRecyclerView.setNumRows(8);
        mRecyclerView.setWillNotDraw(false);
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
        mRecyclerView.setGravity(Gravity.CENTER_VERTICAL);
        mRecyclerView.addOnChildAttachStateChangeListener(mOnChildAttachStateListener);
        mRecyclerView.setOnChildViewHolderSelectedListener(mOnChildViewHolderSelectedListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads only when no list is held, so returning to this screen keeps the current list;
        // after a failure mItem is still null, so the load is retried.
        if (mItem == null) {
            request();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled first so their listeners do not run against views; unbind then
        // nulls the view fields that the helper methods check.
        mReference.cancel();
        mLastChannelReference.cancel();
        mRecyclerView.setAdapter(null);
        mRecyclerView.removeOnChildAttachStateChangeListener(mOnChildAttachStateListener);
        mRecyclerView.setOnChildViewHolderSelectedListener(null);
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroy();
    }

    /**
     * Cancels the request held in mReference, stores the new one from onCreateRequest there,
     * executes it with mRequestListener and then shows progress.
     */
    private void request() {
        final SpiceManager spiceManager = ApiRetrofitSpiceService.getSpiceManager(this);

        mReference.cancel();
        SpiceRequest<Item> request = onCreateRequest();
        mReference.set(request);
        spiceManager.execute(request, mRequestListener);
        setProgressVisible(true);
    }

    private void requestLastChannel() {
        final SpiceManager spiceManager = ApiRetrofitSpiceService.getSpiceManager(this);

        mLastChannelReference.cancel();
        GetActionRequest request = new GetActionRequest(LAST_CHANNEL_EVENT);
        mLastChannelReference.set(request);
        spiceManager.execute(request, mLastChannelRequestListener);
        setProgressVisible(true);
    }

    private void bindPlaceholder(Placeholder placeholder, final View.OnClickListener onClickListener) {
        // Ignores a null placeholder and views that are already unbound.
        if (mPlaceholderView != null && placeholder != null) {
            mPlaceholderView.bind(placeholder, onClickListener);
        }
    }

    /**
     * Showing hides the placeholder, the list and the header and spins the wheel. Hiding stops the
     * wheel before calling updatePlaceholderVisibility, which returns early while the wheel is
     * spinning. Does nothing once the views are unbound.
     */
    private void setProgressVisible(boolean visible) {
        if (mPlaceholderView != null && mRecyclerView != null
                && mProgressWheel != null && mHeaderView != null) {
            if (visible) {
                mPlaceholderView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.GONE);
                mProgressWheel.setVisibility(View.VISIBLE);
                mProgressWheel.spin();
            } else {
                mProgressWheel.setVisibility(View.GONE);
                mProgressWheel.stopSpinning();
                updatePlaceholderVisibility(mAdapter);
            }
        }
    }

    private void setSelection(int position) {
        if (mRecyclerView != null) {
            mRecyclerView.setSelectedPosition(position);
        }
    }

    /**
     * Shows either the placeholder or the list with its header, as Common.shouldShowPlaceholder
     * decides, and moves focus to whichever is shown so key navigation lands on it.
     */
    private void updatePlaceholderVisibility(RecyclerView.Adapter adapter) {
        if (mPlaceholderView == null || mRecyclerView == null
                || mProgressWheel == null || mHeaderView == null || mProgressWheel.isSpinning()) {
            return;
        }
        if (Common.shouldShowPlaceholder(adapter)) {
            mPlaceholderView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.GONE);
            mPlaceholderView.requestFocus();
        } else {
            mPlaceholderView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.requestFocus();
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter id from the part of the params id that starts at the last underscore,
     * keeping the underscore: "tv_123" gives "ch_123". Returns null when the params, the id or an
     * underscore is missing.
     */
    private String getChannelId(Action action) {
        final Parameters parameters = action.getParams();
        if (parameters != null) {
            final String actionId = parameters.getId();
            if (actionId != null) {
                final int startIndex = actionId.lastIndexOf("_");
                if (startIndex > -1) {
                    return "ch" + actionId.substring(startIndex);
                }
            }
        }
        return null;
    }

    protected final void setNumbersEnabled(boolean enabled) {
        mAdapter.setNumbersEnabled(enabled);
    }

    /**
     * Read when a list load succeeds, so it must be set before that happens, e.g. in onCreate
     * ahead of the request that onStart sends.
     */
    protected final void setLastChannelSelectionEnabled(boolean enabled) {
        mSelectLastChannel = enabled;
    }

    /**
     * Hook called with each non-null loaded item, before the adapter is filled.
     */
    protected void onItemLoaded(Item item) {
        // do nothing.
    }

    /**
     * Called for every load, including retries started from the placeholder.
     */
    protected abstract SpiceRequest<Item> onCreateRequest();

    /**
     * Receives the adapter item under the clicked child.
     */
    protected abstract void onChannelClick(Item item);

}
