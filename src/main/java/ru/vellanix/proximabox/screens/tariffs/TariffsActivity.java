/*
 * Hosts the tariff list screen. onCreate builds the screen's parts through TariffsComponent, which
 * hands the presenter back through setPresenter, and then inflates the layout and wires up the
 * grid, adapter and scroll observer. The presenter drives the screen through the View methods,
 * switching between progress, placeholder and content. This activity reports item selection,
 * clicks, scrolls to progress items and back presses to the presenter. The scroll requests and
 * listeners read mPresenter only when they fire, so setPresenter must run before any of them can
 * trigger. onDestroy unwires everything before the views are unbound.
 */
package ru.vellanix.proximabox.screens.tariffs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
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
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionListAdapter;
import ru.vellanix.proximabox.ui.abstractcollection.ItemType;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;
import ru.vellanix.proximabox.widget.recyclerview.OnScrollToProgressRequest;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

public final class TariffsActivity extends SpiceActivity implements TariffsContract.View,
        ClosableContext {

    /**
     * Both scroll requests look for items of this view type, which matches the
     * ProgressCollectionItems placed at the ends of the list.
     */
    private static final int PROGRESS_TYPE = ItemType.PROGRESS.toInt();


    private Unbinder mUnbinder;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.subtitle)
    TextView mSubtitle;

    @BindView(R.id.content_view)
    BaseGridView mContentView;

    @BindView(R.id.progress)
    ProgressWheel mProgressView;

    @BindView(R.id.header_underline)
    View mHeaderUnderline;

    @BindView(R.id.placeholder)
    AppPlaceholderView mPlaceholderView;

    @BindView(R.id.actionbar_button)
    AppCompatImageButton mButton;

    private TariffsContract.Presenter mPresenter;

    private ScrollObserver mScrollObserver;

    /**
     * The adapter and the request objects are created with the activity, before any view exists,
     * and are reused across view setup.
     */
    private final AbstractCollectionListAdapter mAdapter
            = new AbstractCollectionListAdapter(0);

    /**
     * Calls the presenter when the list scrolls to the progress item at the start. mPresenter is
     * read when the request fires, not when this field is initialised, so it may still be null at
     * this point.
     */
    private final ScrollObserver.Request mOnScrollToStart = new OnScrollToProgressRequest(
            0, PROGRESS_TYPE, mAdapter, () -> {
        mPresenter.onScrollToStartProgressItem();
    });

    /**
     * Counterpart of the start request, for the progress item at the end of the list.
     */
    private final ScrollObserver.Request mOnScrollToEnd = new OnScrollToProgressRequest(
            1, PROGRESS_TYPE, mAdapter, () -> {
        mPresenter.onScrollToEndProgressItem();
    });

    private final OnChildViewHolderSelectedListener mOnSelectedListener
            = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent,
                                              RecyclerView.ViewHolder child,
                                              int position, int subposition) {
            // Only positions inside the current adapter are reported; NO_POSITION or an index past
            // the end is ignored.
            if (mAdapter.getItemCount() > position && position != RecyclerView.NO_POSITION) {
                mPresenter.onAnchorItemChanged(mAdapter.getItem(position));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The "id" extra becomes the parent id and "context" the request context, both passed
        // through TariffsComponent to TariffsModel.
        String parentId = intent.getStringExtra("id");
        String context = intent.getStringExtra("context");
        if (parentId == null) {
            finish();
        }

        // build calls setPresenter on this activity, so mPresenter is available from here on.
        TariffsComponent component = TariffsComponent.build(this, this, parentId, context);
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());

        // The layout has to exist before onViewCreated binds views from it.
        setContentView(R.layout.activity_tariffs);
        onViewCreated();
    }

    private void onViewCreated() {
        // ButterKnife.bind fills the @BindView fields and attaches onBackButtonClick to the action
        // bar button; the returned Unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this);

        mAdapter.setItemClickListener(mPresenter::onItemClick);

        mContentView.setHorizontalSpacing((int) getResources()
                .getDimension(R.dimen.horizontal_list_item_spacing));
        mContentView.setHasFixedSize(false);
        // With no item animator, replacing items through setItems does not animate.
        mContentView.setItemAnimator(null);
        mContentView.setAdapter(mAdapter);
        mContentView.addOnChildViewHolderSelectedListener(mOnSelectedListener);

        // Both requests are set before attachListeners is called, so the observer has them in
        // place from its first scroll event.
        mScrollObserver = new ScrollObserver(mContentView);
        mScrollObserver.setStartRequest(mOnScrollToStart);
        mScrollObserver.setEndRequest(mOnScrollToEnd);
        mScrollObserver.attachListeners();

        // The screen starts in the progress state until the presenter pushes content or a
        // placeholder.
        showProgress();
    }

    /**
     * Undoes onViewCreated: requests and listeners are cleared before the views are unbound, so
     * none of them calls into the screen after teardown.
     */
    private void onDestroyView() {
        mScrollObserver.setStartRequest(null);
        mScrollObserver.setEndRequest(null);
        mScrollObserver.detachListeners();
        mScrollObserver = null;

        mContentView.removeOnChildViewHolderSelectedListener(mOnSelectedListener);
        mContentView.setAdapter(null);
        mAdapter.setItemClickListener(null);

        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    protected void onDestroy() {
        // View teardown runs before super.onDestroy.
        onDestroyView();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Escape and Back are both consumed here. Only the first key-down event reaches the
        // presenter, so held keys and key-up events do nothing. Example: a held Back key with
        // repeat count 3 returns true without calling onBackPressed.
        if (key == KeyEvent.KEYCODE_ESCAPE || key == KeyEvent.KEYCODE_BACK) {
            boolean first = event.getRepeatCount() == 0
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (first) {
                mPresenter.onBackPressed();
            }
            // Returning true keeps the default back handling from finishing the activity, which
            // leaves closing to the actor the presenter picks.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @OnClick(R.id.actionbar_button)
    void onBackButtonClick() {
        mPresenter.onBackPressed();
    }

    @Override
    public void setPresenter(TariffsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public TariffsContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showProgress() {
        // The list and placeholder are hidden while the header and back button stay visible, and
        // focus goes to the back button.
        mPlaceholderView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mHeaderUnderline.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mButton.requestFocus();
    }

    @Override
    public void showPlaceholder(Placeholder p) {
        // The placeholder replaces the header, list and button; its own button click goes to
        // onPlaceholderButtonClick.
        mPlaceholderView.setVisibility(View.VISIBLE);
        mPlaceholderView.bind(p, v -> mPresenter.onPlaceholderButtonClick());
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mHeaderUnderline.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mPlaceholderView.requestFocus();
    }

    @Override
    public void showContent(List<AbstractCollectionItem> contentItems) {
        // Read before visibilities change, so the list takes focus only when content first
        // replaces progress or a placeholder, not on each later update.
        final boolean contentShown = mContentView.getVisibility() == View.VISIBLE;

        mPlaceholderView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mHeaderUnderline.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);

        mAdapter.setItems(contentItems);

        if (!contentShown) {
            mContentView.requestFocus();
        }
    }

    @Override
    public void setSelectedItemPosition(int position) {
        mContentView.setSelectedPosition(position);
    }

    @Override
    public void executeActor(Actor a) {
        a.execute(this);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        // A null or empty subtitle hides the view. A non-empty one is shown only while the title
        // is visible, so it stays hidden behind a placeholder.
        if (TextUtils.isEmpty(subtitle)) {
            mSubtitle.setVisibility(View.GONE);
        } else {
            if (mTitle.getVisibility() == View.VISIBLE) {
                mSubtitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
