/*
 * Holds one collection column: a vertical grid of list items inside the horizontal collection
 * list. bind records the collection id, its active state and its callbacks, sizes the column by
 * its major item type, attaches the scroll and selection listeners, and then shows either the
 * progress view or the grid. unbind reverses those steps and empties the adapter. Clicks, focus
 * changes, anchor changes and scroll-to-progress events go out through Callbacks tagged with the
 * collection id; they stay silent while mCallbacks is null. A collection placed before the focused
 * one is inactive: it is drawn at half alpha, and only its selected child keeps the selected and
 * activated marks.
 */
package ru.vellanix.proximabox.screens.tv;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.screens.tv.list.ListAdapter;
import ru.vellanix.proximabox.screens.tv.list.OnScrollToProgressRequest;
import ru.vellanix.proximabox.screens.tv.list.entity.ItemType;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

final class CollectionViewHolder extends RecyclerView.ViewHolder implements Bindable {

    private static final float DEFAULT_ALPHA = 1.0f;
    private static final float INACTIVE_ALPHA = 0.5f;
    private boolean mIsActive; // True if collection is active (by the time when it was bound to adapter)
    private String mCollectionId;
    private ItemType mMajorItemType;
    /**
     * Each holder owns one adapter and reuses it across binds; it is declared before the scroll
     * requests, so it is already set when their initializers run.
     */
    private final ListAdapter mAdapter = new ListAdapter();
    private Callbacks mCallbacks;
    @SuppressWarnings("WeakerAccess") // Butterknife
    @BindView(R.id.content_view)
    VerticalGridView mContentView;
    @SuppressWarnings("WeakerAccess") // Butterknife
    @BindView(R.id.progress)
    View mProgress;
    @SuppressWarnings("WeakerAccess") // Butterknife
    @BindDimen(R.dimen.tv_collection_small_width)
    int mSmallContentWidth;
    @SuppressWarnings("WeakerAccess") // Butterknife
    @BindDimen(R.dimen.tv_collection_medium_width)
    int mMediumContentWidth;
    @SuppressWarnings("WeakerAccess") // Butterknife
    @BindDimen(R.dimen.tv_collection_large_width)
    int mLargeContentWidth;

    private final ScrollObserver mScrollObserver;
    // 0 - request at start of list, 1 - request at end of list
    private final ScrollObserver.Request mOnScrollToStart = new OnScrollToProgressRequest(OnScrollToProgressRequest.START, mAdapter, () -> onScrollToProgressItem(OnScrollToProgressRequest.START));
    private final ScrollObserver.Request mOnScrollToEnd = new OnScrollToProgressRequest(OnScrollToProgressRequest.END, mAdapter, () -> onScrollToProgressItem(OnScrollToProgressRequest.END));
    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {
        @SuppressWarnings("ReferenceEquality")
        @Override
        public void onChildViewHolderSelected(final RecyclerView p, final RecyclerView.ViewHolder child, final int position, final int subposition) {
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The bounds check skips positions that the adapter no longer has, for example after
            // its items were cleared.
            if (mCallbacks != null && mAdapter.getItemCount() > position) {
                mCallbacks.onAnchorItemChanged(mCollectionId, mAdapter.getItem(position));
            }
            // Selecting a new child in an inactive collection first clears the marks on all of its
            // children and then marks only the new one.
            if (!mIsActive) {
                // resolve visual selection if this collection is not active
                mContentView.dispatchSetActivated(false);
                mContentView.dispatchSetSelected(false);
                child.itemView.setActivated(true);
                child.itemView.setSelected(true);
            }
        }
    };

    public CollectionViewHolder(final ViewGroup parent) {
        super(createView(parent));
        // Must run before any use of mContentView or the width fields, which ButterKnife fills in.
        ButterKnife.bind(this, itemView);
        final Resources res = itemView.getResources();
        mContentView.setVerticalSpacing((int) res.getDimension(R.dimen.vertical_list_item_spacing));

        mContentView.setAdapter(mAdapter);

        // Set click listeners
        mAdapter.setItemClickListener(this::onItemClick);
        mAdapter.setItemFocusListener(this::onItemFocusChanged);

        mScrollObserver = new ScrollObserver(mContentView);
    }

    public void bind(final CollectionListItem listItem, final int selectedCollectionIndex, final Callbacks callbacks) {
        // The first bind sees a null previous id, so a non-null id counts as changed.
        final boolean collectionChanged = !ObjectsCompat.equals(mCollectionId, listItem.getId());
        // Read before setItems replaces the items; after unbind the adapter is empty, so a
        // recycled holder always takes this path.
        final boolean collectionBecomeNonEmpty = mAdapter.getItemCount() == 0;
        mCollectionId = listItem.getId();
        // With collection 2 focused, collection 1 is inactive while collections 2 and 3 are
        // active; NO_INDEX (-1) makes every collection active.
        mIsActive = selectedCollectionIndex == CollectionListItem.NO_INDEX || selectedCollectionIndex <= listItem.getIndex();
        mCallbacks = callbacks;
        setWidth(listItem);

        // Listeners are attached on every bind and detached in unbind.
        mScrollObserver.setStartRequest(mOnScrollToStart);
        mScrollObserver.setEndRequest(mOnScrollToEnd);
        mScrollObserver.attachListeners();
        mContentView.addOnChildViewHolderSelectedListener(mOnSelectedListener);

        final List<ListItem> items = listItem.getItems();
        mAdapter.setItems(items);

        mContentView.setAlpha(mIsActive ? DEFAULT_ALPHA : INACTIVE_ALPHA);
        if (listItem.isProgress()) {
            mProgress.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the grid's layout space while the progress view
            // shows.
            mContentView.setVisibility(View.INVISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            // An empty grid is not focusable, so D-pad focus skips it.
            mContentView.setFocusable(!items.isEmpty());
            // On a rebind of the same non-empty collection with a selection, the current scroll
            // position is kept rather than reset to initialSelection.
            if (collectionChanged || collectionBecomeNonEmpty || mContentView.getSelectedPosition() == RecyclerView.NO_POSITION) {
                mContentView.setSelectedPosition(listItem.getInitialSelection());
            }
            refreshSelection();
        }
    }

    /**
     * Also empties the adapter, so the next bind treats the collection as having just become
     * non-empty and applies initialSelection.
     */
    @Override
    public void unbind() {
        mScrollObserver.setStartRequest(null);
        mScrollObserver.setEndRequest(null);
        mScrollObserver.detachListeners();
        mContentView.removeOnChildViewHolderSelectedListener(mOnSelectedListener);
        mCallbacks = null;
        mAdapter.setItems(Collections.emptyList());
        // reset scroll pos
        mContentView.setSelectedPosition(0);
    }

    private void onItemClick(final ListItem item) {
        if (mCallbacks != null) {
            mCallbacks.onItemClick(mCollectionId, item);
        }
    }

    private void onItemFocusChanged(final ListItem item, final boolean focused) {
        if (mCallbacks != null) {
            mCallbacks.onItemFocusChanged(mCollectionId, item, focused);
        }
    }

    private static View createView(ViewGroup parent) {
        final LayoutInflater li = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params without the view being attached; MATCH_PARENT params
        // are the fallback if the inflated view has none.
        final View view = li.inflate(R.layout.layout_tv_collection_item, parent, false);
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.setLayoutParams(lp == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : lp);
        return view;
    }

    /**
     * Returns early when the major type has not changed; mMajorItemType starts as null, so a first
     * bind with a null type keeps the inflated layout width.
     */
    private void setWidth(final CollectionListItem listItem) {
        final ItemType majorType = listItem.getMajorItemType();
        if (mMajorItemType == majorType) {
            return;
        }
        mMajorItemType = majorType;
        // A null major type is sized like ICONIFIED, which is the medium width.
        final ItemType itemType = majorType == null ? ItemType.ICONIFIED : majorType;
        final int width = getContentWidth(itemType);
        final ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * PROGRAM gives the large width, ICONIFIED the medium width and any other type the small
     * width.
     */
    private int getContentWidth(final ItemType type) {
        if (type == ItemType.PROGRAM) {
            return mLargeContentWidth;
        } else if (type == ItemType.ICONIFIED) {
            return mMediumContentWidth;
        } else {
            return mSmallContentWidth;
        }
    }

    /**
     * Request values other than START and END are ignored.
     */
    private void onScrollToProgressItem(final int request) {
        if (mCallbacks == null) {
            return;
        }
        if (request == OnScrollToProgressRequest.START) {
            mCallbacks.onScrollToStartProgressItem(mCollectionId);
        } else if (request == OnScrollToProgressRequest.END) {
            mCallbacks.onScrollToEndProgressItem(mCollectionId);
        }
    }

    private void refreshSelection() {
        // Clear visual selection; an inactive collection keeps only its selected child marked
        final int selected = mContentView.getSelectedPosition();
        mContentView.dispatchSetActivated(false);
        mContentView.dispatchSetSelected(false);
        // Only attached children are checked; if the selected position has no attached view, no
        // child is marked here.
        if (!mIsActive && selected != RecyclerView.NO_POSITION) {
            for (int i = 0, size = mContentView.getChildCount(); i < size; i++) {
                final View child = mContentView.getChildAt(i);
                final int position = mContentView.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                if (position == selected) {
                    child.setSelected(true);
                    child.setActivated(true);
                    break;
                }
            }
        }
    }

    /**
     * Every method receives the id of the collection that the event came from.
     */
    public interface Callbacks {
        void onItemClick(String collectionId, ListItem item);

        void onItemFocusChanged(String collectionId, ListItem item, boolean focused);

        void onScrollToStartProgressItem(String collectionId);

        void onScrollToEndProgressItem(String collectionId);

        void onAnchorItemChanged(String collectionId, ListItem anchor);
    }
}
