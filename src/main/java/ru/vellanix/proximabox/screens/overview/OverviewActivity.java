/*
 * Runs the overview grid screen as the presenter's view. onCreate reads the launch extras and
 * builds the component, which sets mPresenter. It then binds the views and wires the adapter, the
 * selection listener and the scroll observer. The presenter switches the screen between
 * showProgress, showPlaceholder and showContent, and each of these toggles the same set of views.
 * Item clicks, selection changes, back keys, the placeholder button and scrolling onto progress
 * rows all go back to the presenter. The grid's selected position and mTotalItemsCount together
 * drive the position text. onDestroy undoes the wiring before the base teardown.
 */
package ru.vellanix.proximabox.screens.overview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.util.ObjectsCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SpiceActivity;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.overview.entity.ItemType;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.recyclerview.OnScrollToProgressRequest;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

public final class OverviewActivity extends SpiceActivity implements OverviewContract.View, ClosableContext {

    public static final String EXTRA_ITEM = "item";

    /**
     * This is the int view type of progress rows. The scroll requests use it to spot progress rows
     * in the adapter.
     */
    private static final int PROGRESS_TYPE = ItemType.PROGRESS.toInt();

    @BindView(R.id.content_view)
    BaseGridView mContentView;
    @BindView(R.id.button)
    AppCompatImageButton mButton;
    @BindView(R.id.placeholder_view)
    AppPlaceholderView mPlaceholderView;
    @BindView(R.id.progress)
    View mProgressView;
    @BindView(R.id.header_underline)
    View mHeaderUnderline;
    @BindView(R.id.position)
    TextView mPositionText;
    @BindView(R.id.title)
    TextView mTitle;

    private OverviewContract.Presenter mPresenter;

    private Unbinder mUnbinder;
    private final ListAdapter mAdapter = new ListAdapter();
    private ScrollObserver mScrollObserver;
    /**
     * The lambda reads mPresenter only when the request fires, so it doesn't matter that
     * mPresenter is still null during field setup. mAdapter is declared above, so it is already
     * set here.
     */
    private final ScrollObserver.Request mOnScrollToStart = new OnScrollToProgressRequest(
            0,
            PROGRESS_TYPE,
            mAdapter,
            () -> mPresenter.onScrollToStartProgressItem());
    private final ScrollObserver.Request mOnScrollToEnd = new OnScrollToProgressRequest(
            1,
            PROGRESS_TYPE,
            mAdapter,
            () -> mPresenter.onScrollToEndProgressItem());
    /**
     * This is the total reported by the presenter, which can be more than the rows loaded. Below
     * 1, the position text is blank.
     */
    private long mTotalItemsCount = 0;
    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // Selection can report NO_POSITION, or a position past the end after the list shrinks.
            // Both are ignored, so the presenter only ever gets a real row.
            if (mAdapter.getItemCount() > position && position != RecyclerView.NO_POSITION) {
                final ListItem item = mAdapter.getItem(position);
                mPresenter.onAnchorItemChanged(item);
                updateSelectionPositionText();
            }
        }
    };

    public OverviewActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview2);

        final Intent i = getIntent();
        String id = i.getStringExtra("id");
        String ctxName = i.getStringExtra("context");
        if (id == null) finish();
        Item currentItem = (Item) getIntent().getSerializableExtra(EXTRA_ITEM);
        // build calls setPresenter on this activity, so mPresenter is set only after this line.
        // The lifecycle observers on the next line need it.
        OverviewComponent component = OverviewComponent.build(this, this, id, ctxName, currentItem);
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());

        StatisticHelper.reportMenu(this,
                "screen_list",
                i.getStringExtra("rid"),
                i.getStringExtra("action"),
                id,
                i.getStringExtra("title")
        );
        mAdapter.setItemClickListener(item -> mPresenter.onItemClick(item));
        // Binding must follow setContentView, because the views come from that layout. It must
        // also come before onViewCreated, which uses the bound fields.
        mUnbinder = ButterKnife.bind(this);
        onViewCreated();
    }

    private void onViewCreated() {
        mContentView.setHasFixedSize(false);
        mContentView.setItemAnimator(null);
        mContentView.setAdapter(mAdapter);
        mContentView.addOnChildViewHolderSelectedListener(mOnSelectedListener);
        mScrollObserver = new ScrollObserver(mContentView);
        mScrollObserver.setStartRequest(mOnScrollToStart);
        mScrollObserver.setEndRequest(mOnScrollToEnd);
        // The start and end requests are set before the listeners attach, so the first scroll
        // events already have somewhere to go.
        mScrollObserver.attachListeners();
        // The screen starts in the loading state until the presenter calls showContent or
        // showPlaceholder.
        showProgress();
    }

    /**
     * This reverses onViewCreated. The unbinder runs last because it nulls the view fields that
     * the lines above still use.
     */
    private void onDestryView() {
        mScrollObserver.setStartRequest(null);
        mScrollObserver.setEndRequest(null);
        mScrollObserver.detachListeners();
        mScrollObserver = null;
        mContentView.removeOnChildViewHolderSelectedListener(mOnSelectedListener);
        mContentView.setAdapter(null);
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    protected void onDestroy() {
        onDestryView();
        // The adapter is a field of this activity. Dropping its listener removes the last link
        // from the adapter to the presenter.
        mAdapter.setItemClickListener(null);
        super.onDestroy();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setPresenter(OverviewContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public OverviewContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back and Escape are consumed for every action and repeat. The presenter hears
                // only the first key-down, so holding the key or releasing it does nothing, and
                // the base class never handles back itself.
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mPresenter.onBackPressed();
                }
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void showProgress() {
        mPlaceholderView.setVisibility(View.GONE);
        // With the grid and placeholder gone, focus goes to the back button so the remote still
        // has a target.
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mHeaderUnderline.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mPositionText.setVisibility(View.GONE);
        mButton.requestFocus();
    }

    @Override
    public void showPlaceholder(Placeholder placeholder) {
        mPlaceholderView.setVisibility(View.VISIBLE);
        mPlaceholderView.bind(placeholder, v -> mPresenter.onPlaceholderButtonClick());
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mHeaderUnderline.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mPositionText.setVisibility(View.GONE);
        mPlaceholderView.requestFocus();
    }

    @Override
    public void showContent(List<ListItem> list) {
        // The visibility is read before it changes. Only a switch from hidden to visible moves
        // focus to the grid, so refreshes while browsing keep the user's focus.
        final boolean wasVisible = mContentView.getVisibility() == View.VISIBLE;
        mPlaceholderView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mHeaderUnderline.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mPositionText.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);

        // For example, row 5 is selected with id "a", and the new list adds a head progress row.
        // list.get(5) is then not "a", so the search finds "a" at 6 and selection moves to row 6.
        int selectedItemIndex = mContentView.getSelectedPosition();
        final ListItem viewSelectedItem;
        if (selectedItemIndex > RecyclerView.NO_POSITION && mAdapter.getItemCount() > selectedItemIndex) {
            viewSelectedItem = mAdapter.getItem(selectedItemIndex);
        } else {
            viewSelectedItem = null;
        }

        int newSelectionIndex = selectedItemIndex;

        // keep the previously selected item selected after the list is replaced
        if (viewSelectedItem != null) {
            String viewSelectedItemId = viewSelectedItem.getId();
            final ListItem modelSelectedItem;
            if (selectedItemIndex < list.size()) {
                modelSelectedItem = list.get(selectedItemIndex);
            } else {
                modelSelectedItem = null;
            }
            if (modelSelectedItem != null && ObjectsCompat.equals(modelSelectedItem.getId(), viewSelectedItemId)) {
                newSelectionIndex = selectedItemIndex;
            } else {
                newSelectionIndex = Lists.indexOf(list, x -> ObjectsCompat.equals(x.getId(), viewSelectedItemId));
            }
        }

        mAdapter.setItems(list);

        // If the row kept its index, the grid already points at it. A NO_POSITION result leaves
        // the grid's own selection as it was.
        if (newSelectionIndex != RecyclerView.NO_POSITION && newSelectionIndex != selectedItemIndex) {
            mContentView.setSelectedPosition(newSelectionIndex);
        }

        // This runs after setItems so the text reads the new row at the selected position.
        updateSelectionPositionText();

        if (!wasVisible) {
            mContentView.requestFocus();
        }
    }

    @Override
    public void setTotalItemsCount(int totalItemCount) {
        // The int widens into the long field. The text updates right away, even with no new list.
        mTotalItemsCount = totalItemCount;
        updateSelectionPositionText();
    }

    @Override
    public void setSelectedItemPosition(int index) {
        // The index goes straight to the grid, with no range check against the adapter here.
        mContentView.setSelectedPosition(index);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @OnClick(R.id.button)
    void onBackButtonPressed() {
        mPresenter.onBackPressed();
    }

    @Override
    public void executeActor(Actor actor) {
        actor.execute(this);
    }

    private void updateSelectionPositionText() {
        // For example, with a total of 120 and a selected row whose index is 41, the text reads
        // "42/120". The index is the item's own, not its grid position, so a head progress row
        // does not shift it.
        if (mTotalItemsCount < 1) {
            mPositionText.setText(null);
        } else {
            int position = mContentView.getSelectedPosition();
            ListItem selectedItem;
            if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()) {
                selectedItem = null;
            } else {
                selectedItem = mAdapter.getItem(position);
            }

            if (selectedItem == null) {
                mPositionText.setText(null);
            } else {
                mPositionText.setText((selectedItem.getIndex() + 1L) + "/" + mTotalItemsCount);
            }
        }
    }
}
