/*
 * Shows the TV guide panel and acts as the passive view of the guide contract. It forwards item
 * clicks, selection changes, scroll-to-edge events, placeholder button clicks and back presses to
 * the presenter, and the presenter drives it back through the show and setter methods. Arguments
 * written by Builder are read in onCreate and passed to TvGuideComponent.build, which sets
 * mPresenter through setPresenter. Views exist only between onViewCreated and onDestroyView, while
 * the adapter and listener fields live as long as the retained instance. At most one of progress,
 * placeholder and list is visible at a time.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.menu.MenuView;
import ru.vellanix.proximabox.screens.tv.list.ListAdapter;
import ru.vellanix.proximabox.screens.tv.list.OnScrollToProgressRequest;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

public final class TvGuideFragment extends Fragment implements TvGuideContract.View {

    /**
     * Argument keys, written by Builder.build and read back in onCreate.
     */
    private static final String EXTRA_TARGET_ORDER_ID = "target_order_id";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_TARGET_ITEM_ID = "target_item_id";

    /**
     * Created with the fragment, not the view, so the adapter and the requests built on it survive
     * view recreation of this retained instance.
     */
    private final ListAdapter mAdapter = new ListAdapter();
    // 0 - начало списка, 1 - конец списка
    private final ScrollObserver.Request mOnScrollToStart = new OnScrollToProgressRequest(
            OnScrollToProgressRequest.START, mAdapter, () -> this.mPresenter.onScrollToStartProgressItem());
    /**
     * The lambdas read mPresenter only when they fire, so it may still be null while these fields
     * are initialised; it is set during onCreate.
     */
    private final ScrollObserver.Request mOnScrollToEnd = new OnScrollToProgressRequest(
            OnScrollToProgressRequest.END, mAdapter, () -> this.mPresenter.onScrollToEndProgressItem());
    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(final RecyclerView parent,
                                              final RecyclerView.ViewHolder child,
                                              final int position,
                                              final int subposition) {
            // Selection events for a position past the current items are dropped, e.g. position 5
            // reported while the adapter holds 3 items.
            if (mAdapter.getItemCount() > position) {
                mPresenter.onAnchorItemChanged(mAdapter.getItem(position));
            }
        }
    };
    /**
     * Null until TvGuideComponent.build calls setPresenter in onCreate.
     */
    private TvGuideContract.Presenter mPresenter;
    /**
     * Pixel widths picked by setContentCategory; the binding class fills them with
     * getDimensionPixelSize.
     */
    @BindDimen(R.dimen.tv_guide_content_small_width)
    int mSmallContentWidth;
    @BindDimen(R.dimen.tv_guide_content_medium_width)
    int mMediumContentWidth;
    @BindDimen(R.dimen.tv_guide_content_large_width)
    int mLargeContentWidth;
    @BindView(R.id.content_view)
    MenuView mContentView;
    @BindView(R.id.button)
    AppCompatImageButton mButton;
    @BindView(R.id.placeholder_view)
    AppPlaceholderView mPlaceholderView;
    @BindView(R.id.panel)
    View mPanel;
    @BindView(R.id.progress)
    View mProgressView;
    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private ScrollObserver mScrollObserver;
    private Unbinder mUnbinder;

    /**
     * Retaining the instance keeps the component, presenter and model built in onCreate across
     * configuration changes, since onCreate is not called again for a retained fragment.
     */
    public TvGuideFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to be present; Builder.build always sets them, even with only the
        // channel id.
        final Bundle args = getArguments();

        final String channelId = args.getString(EXTRA_CHANNEL_ID);
        // Bundle.getLong returns 0 when the key is absent, so the key is checked first and the
        // model receives null if no order id was set.
        final Long targetOrderId = args.containsKey(EXTRA_TARGET_ORDER_ID)
                ? Long.valueOf(args.getLong(EXTRA_TARGET_ORDER_ID)) : null;
        final String targetItemId = args.getString(EXTRA_TARGET_ITEM_ID);

        // After this call mPresenter is set, so the next two lines can use it.
        final TvGuideComponent component = TvGuideComponent.build(getContext(), this, channelId, targetOrderId, targetItemId);
        // Presenter and model are tied to this fragment's lifecycle; the model's start and stop
        // are annotated for ON_START and ON_STOP.
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());
        // Set here rather than with the view because the adapter outlives the view; it is cleared
        // in onDestroy.
        mAdapter.setItemClickListener(mPresenter::onItemClick);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A light theme is wrapped around the inflater's context, so the panel is styled the same
        // whatever the host activity's theme is.
        return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), R.style.BaseLightActivityStyle))
                .inflate(R.layout.tv_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because every following line uses bound views.
        mUnbinder = ButterKnife.bind(this, view);
        // The observer watches the new list view and fires the start or end request when the list
        // reaches its progress items at either edge.
        mScrollObserver = new ScrollObserver(mContentView);
        mScrollObserver.setStartRequest(mOnScrollToStart);
        mScrollObserver.setEndRequest(mOnScrollToEnd);
        mScrollObserver.attachListeners();
        mContentView.addOnChildViewHolderSelectedListener(mOnSelectedListener);
        // The adapter is attached to each new list view, keeping the items loaded before a view
        // recreation.
        mContentView.setAdapter(mAdapter);
        // Настройка списка
        mContentView.setVerticalSpacing((int) getResources().getDimension(R.dimen.tv_guide_item_spacing));
        // Nothing is visible until the presenter calls one of the show methods.
        hideAll();
    }

    @Override
    public void onDestroyView() {
        // Tears down in reverse of onViewCreated; the requests are cleared before the listeners
        // are detached and the observer is dropped with its view.
        mScrollObserver.setStartRequest(null);
        mScrollObserver.setEndRequest(null);
        mScrollObserver.detachListeners();
        mScrollObserver = null;
        mContentView.removeOnChildViewHolderSelectedListener(mOnSelectedListener);
        // Unbinding nulls the bound view fields, so view methods such as showContent must not run
        // until the next onViewCreated.
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the listener that references the presenter when the fragment itself is destroyed,
        // not just its view.
        mAdapter.setItemClickListener(null);
        super.onDestroy();
    }

    /**
     * Not a Fragment callback, so the host must forward key events. Back and Escape always return
     * true, but the presenter hears only the first ACTION_DOWN, so key-up and auto-repeat events
     * do nothing; other keys return false for the host to handle.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    mPresenter.onBackPressed();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setPresenter(final TvGuideContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public TvGuideContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Preferred way to create the fragment, since onCreate reads its settings from the arguments
     * that Builder writes.
     */
    public static Builder builder(final String channelId) {
        return new Builder(channelId);
    }

    @Override
    public void setButtonMode(final ButtonMode mode) {
        final int resource;
        // The AssertionError fires for a mode with no case here, so a new ButtonMode needs a
        // matching drawable case.
        switch (mode) {
            case BACK:
                resource = R.drawable.vc_back_arrow;
                break;
            case EXIT:
                resource = R.drawable.vc_cross;
                break;
            default:
                throw new AssertionError();
        }
        mButton.setImageResource(resource);
    }

    @Override
    public void setContentCategory(final Category category) {
        final int width;
        // Example: CATEGORIES gives mSmallContentWidth; a new Category without a case reaches the
        // AssertionError.
        switch (category) {
            case TV_GUIDE:
                width = mLargeContentWidth;
                break;
            case CHANNELS:
                width = mMediumContentWidth;
                break;
            case CATEGORIES:
                width = mSmallContentWidth;
                break;
            default:
                throw new AssertionError();
        }
        // Params are changed and set back so the panel is laid out again at the new width.
        final ViewGroup.LayoutParams params = mPanel.getLayoutParams();
        params.width = width;
        mPanel.setLayoutParams(params);
    }

    @Override
    public void showProgress() {
        mPlaceholderView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        // Focus moves to the button, the one control left visible while loading.
        mButton.requestFocus();
    }

    @Override
    public void showPlaceholder(final Placeholder placeholder) {
        mPlaceholderView.setVisibility(View.VISIBLE);
        // The placeholder is rebound on each call; its button always reports to the presenter.
        mPlaceholderView.bind(placeholder, (button) -> {
            mPresenter.onPlaceholderButtonClick();
        });
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        // Focus goes to the placeholder so its button can be reached while the list and top button
        // are hidden.
        mPlaceholderView.requestFocus();
    }

    @Override
    public void showContent(final List<ListItem> items) {
        // Список получает фокус, только если до этого он был скрыт
        final boolean init = (mContentView.getVisibility() != View.VISIBLE);
        // Both the list and the top button become visible, the placeholder and progress hidden.
        mPlaceholderView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        // Элемент, выбранный до обновления, остаётся выбранным после него
        final int selectedPosition = mContentView.getSelectedPosition();
        int position = selectedPosition;
        // Example: the old selection at 4 has id "a", and "a" sits at 6 in the new list, so
        // position becomes 6; if "a" is gone, indexOf gives -1 and the selection is left as it is.
        // With no selection (-1) or an index past the old items, position stays equal to
        // selectedPosition and nothing moves.
        if (selectedPosition > -1 && mAdapter.getItemCount() > selectedPosition) {
            final ListItem item = mAdapter.getItem(selectedPosition);
            if (item != null) {
                final String id = item.getId();
                position = Lists.indexOf(items, (i) -> ObjectsCompat.equals(i.getId(), id));
            }
        }
        // Items are swapped before the selection is moved so that the new position refers to the
        // new list.
        mAdapter.setItems(items);
        if (position != -1 && position != selectedPosition) {
            mContentView.setSelectedPosition(position);
        }
        if (init) {
            mContentView.requestFocus();
        }
    }

    @Override
    public void setSelectedItemPosition(final int position) {
        // Lets the presenter choose the selection directly, without the id matching done in
        // showContent.
        mContentView.setSelectedPosition(position);
    }

    @Override
    public void executeActorAndCloseScreen(final Actor actor) {
        // The guide is hidden first only when the host implements ParentActivity; the actor runs
        // either way, with the host activity.
        final FragmentActivity activity = getActivity();
        if (activity instanceof ParentActivity) {
            ((ParentActivity) activity).hideTvGuide();
        }
        actor.execute(getActivity());
    }

    @OnClick(R.id.button)
    /* package */ void onButtonClick() {
        // The on-screen button has the same effect as the back key.
        mPresenter.onBackPressed();
    }

    /**
     * Used once the view is bound so no state shows before the presenter's first call.
     */
    private void hideAll() {
        mPlaceholderView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Implemented by a host that can close the guide before an actor runs.
     */
    public interface ParentActivity {
        void hideTvGuide();
    }

    /**
     * Collects the channel id and the optional target ids; build stores the optional ones only
     * when set, so onCreate sees them as absent.
     */
    public static class Builder {
        private final String mChannelId;
        private Long mTargetOrderId;
        private String mTargetItemId;

        public Builder(final String channelId) {
            mChannelId = channelId;
        }

        public Builder setTargetOrderId(final Long id) {
            mTargetOrderId = id;
            return this;
        }

        public Builder setTargetItemId(final String id) {
            mTargetItemId = id;
            return this;
        }

        public TvGuideFragment build() {
            final TvGuideFragment fragment = new TvGuideFragment();
            final Bundle args = new Bundle();
            args.putString(EXTRA_CHANNEL_ID, mChannelId);
            // Without the key, onCreate yields null instead of the 0 that getLong would return.
            if (mTargetOrderId != null)
                args.putLong(EXTRA_TARGET_ORDER_ID, mTargetOrderId);
            if (mTargetItemId != null) {
                args.putString(EXTRA_TARGET_ITEM_ID, mTargetItemId);
            }
            fragment.setArguments(args);
            return fragment;
        }
    }
}
