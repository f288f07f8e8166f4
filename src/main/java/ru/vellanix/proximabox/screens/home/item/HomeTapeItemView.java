/*
 * Renders one home-screen row: a fixed-width title on the left, a horizontal non-scrolling list of
 * child items filled by PreviewUpdatableTapeAdapter, and an inline placeholder that takes the
 * list's place when it has nothing to show. bind fills the title, adapter and click listener from
 * an Item, then chooses between placeholder and list. bindOnlyBounds and unbind empty the adapter.
 * Activation dims or brightens the list and placeholder, and autoupdate and partial-update calls
 * are passed on to the adapter.
 */
package ru.vellanix.proximabox.screens.home.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.overview.OverviewOpenManager;
import ru.vellanix.proximabox.update.v2.PartialUpdatable;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.Dimension;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.widget.AppRecyclerView;
import ru.vellanix.proximabox.widget.FontTextView;
import ru.vellanix.proximabox.widget.InlinePlaceholderView;

public class HomeTapeItemView extends HomeItemView implements PartialUpdatable {

    /**
     * Alpha that updateAlpha applies to the list and placeholder only; the title is never dimmed
     * by it.
     */
    private static final float DEFAULT_ALPHA = 0.75f;
    private static final float ACTIVATED_ALPHA = 1.0f;

    private AppRecyclerView       mRecyclerView;
    private InlinePlaceholderView mPlaceholderView;
    private FontTextView          mTitleTextView;
    /**
     * Created once and kept for the view's life. unbind detaches it from mRecyclerView, so bind
     * and bindOnlyBounds attach it again.
     */
    private final PreviewUpdatableTapeAdapter mAdapter = new PreviewUpdatableTapeAdapter();
    /**
     * Passed as the last argument to OverviewOpenManager.openOverview when the row is clicked;
     * true until setOnOpenListClearTask changes it.
     */
    private boolean               mOpenListClearTask = true;
    private boolean               mTitleVisible      = true;

    public HomeTapeItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public HomeTapeItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeTapeItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the three children in order: title, list, placeholder. All take the row height from
     * resources, which is also the row's minimum height.
     */
    private void init() {
        Resources res = getResources();
        float itemHeight = res.getDimension(R.dimen.home_tape_row_default_height);
        float titleWidth = res.getDimension(R.dimen.home_tape_title_width);

        mTitleTextView = new FontTextView(getContext());
        mTitleTextView.setFontFamily(R.font.roboto_regular);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_tape_title_text_size));
        mTitleTextView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.home_tape_title_text));
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setMaxLines(2);

        Drawable titleBackground = DrawableCompat.wrap(new TitleBackground(getContext()));
        DrawableCompat.setTintList(titleBackground, ContextCompat.getColorStateList(getContext(), R.color.home_tape_title_background));
        mTitleTextView.setBackground(titleBackground);

        int titlePadding = (int) res.getDimension(R.dimen.home_tape_title_padding);
        mTitleTextView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        addView(mTitleTextView, (int) titleWidth, (int) itemHeight);

        mRecyclerView = new AppRecyclerView(getContext());
        // The list never scrolls on its own, and setWillNotDraw marks it as having no drawing of
        // its own.
        mRecyclerView.setScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setWillNotDraw(true);
        mRecyclerView.setVisibility(VISIBLE);
        addView(mRecyclerView, LayoutParams.MATCH_PARENT, (int) itemHeight);
        setMinimumHeight((int) itemHeight);

        mPlaceholderView = new InlinePlaceholderView(getContext());
        // Hidden until bindPlaceholder decides the list has nothing to show.
        mPlaceholderView.setVisibility(GONE);
        mPlaceholderView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.image_background));
        int pipPadding = (int) Dimension.toPixels(40, getContext());
        mPlaceholderView.setPadding(pipPadding, 0, pipPadding, 0);
        addView(mPlaceholderView, LayoutParams.WRAP_CONTENT, (int) itemHeight);

        // Must come last: it sets alpha on both the list and the placeholder, which only exist
        // from here on.
        updateAlpha();
    }

    @Override
    public void setActivated(boolean activated) {
        // Acts only on a real change; super runs before updateAlpha because updateAlpha reads
        // isActivated.
        if (activated != isActivated()) {
            super.setActivated(activated);
            updateAlpha();
        }
    }

    public void setTitleVisible(boolean visible) {
        if (mTitleVisible != visible) {
            mTitleVisible = visible;
            // INVISIBLE rather than GONE keeps the title's width reserved, so the list stays in
            // place while the title is hidden.
            mTitleTextView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnOpenListClearTask(boolean clear) {
        mOpenListClearTask = clear;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        // Lets several rows share one pool of child views; the identity check skips setting the
        // same pool again.
        if (mRecyclerView.getRecycledViewPool() != pool) {
            mRecyclerView.setRecycledViewPool(pool);
        }
    }

    @Override
    public void bind(@Nullable Item item) {
        super.bind(item);

        String newTitle = item == null ? null : item.getTitle();
        // The text is set only when it differs, which avoids a text change when the same item is
        // bound again.
        if (!Utility.equalsObjects(newTitle, mTitleTextView.getText().toString())) {
            mTitleTextView.setText(newTitle);
        }

        // A null item leaves the row empty and not clickable.
        if (item == null) {
            mAdapter.clear();
            setOnClickListener(null);
        } else {
            mAdapter.setItems(item.getItems());
            setOnClickListener(makeOnListClickListener(item));
        }
        // unbind sets the list's adapter to null, so it is put back here, before the placeholder
        // check, which reads the list's adapter.
        if (mAdapter != mRecyclerView.getAdapter()) {
            mRecyclerView.setAdapter(mAdapter);
        }

        // Runs after the adapter is filled, so the placeholder decision sees the new contents.
        bindPlaceholder(Placeholder.create(getContext(), item));
    }

    /**
     * Keeps only the title: children are cleared, clicks are removed and the placeholder is
     * hidden, which leaves a sized but empty row.
     */
    @Override
    public void bindOnlyBounds(@Nullable Item item) {
        super.bindOnlyBounds(item);
        setOnClickListener(null);

        String newTitle = item == null ? null : item.getTitle();
        if (!Utility.equalsObjects(newTitle, mTitleTextView.getText().toString())) {
            mTitleTextView.setText(newTitle);
        }

        mAdapter.clear();

        if (mAdapter != mRecyclerView.getAdapter()) {
            mRecyclerView.setAdapter(mAdapter);
        }

        bindPlaceholder(null);
    }

    @CallSuper
    @Override
    public void unbind() {
        super.unbind();
        // Detaches and empties the adapter and hides the placeholder; the next bind or
        // bindOnlyBounds attaches the adapter again.
        mRecyclerView.setAdapter(null);
        mAdapter.clear();
        bindPlaceholder(null);
    }

    @Override
    public void updateOnlyContains(Collection<String> itemIds) {
        // When this row's own item id is in the set, the whole row is refreshed through updateNow.
        // Otherwise the ids go to the adapter, which schedules an update for each one.
        if (mItem != null && itemIds.contains(mItem.getId())) {
            updateNow(mItem.getId());
        } else {
            mAdapter.updateOnlyContains(itemIds);
        }
    }

    protected void bindPlaceholder(Placeholder placeholder) {
        mPlaceholderView.bind(placeholder);

        // The placeholder is bound first, even when it stays hidden. It is shown only if the
        // list's adapter calls for it and a placeholder exists; a null placeholder always brings
        // the list back.
        if (Common.shouldShowPlaceholder(mRecyclerView.getAdapter()) && placeholder != null) {
            mPlaceholderView.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
        } else {
            mPlaceholderView.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);
        }
    }

    private View.OnClickListener makeOnListClickListener(@NonNull Item item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action action = item.findOkAction();
                Parameters params = action == null ? null : action.getParams();
                // Opens the overview only when the OK action is "open_list" and its parameters
                // point at this very item. The overview gets a snapshot of the adapter's current
                // children and the list view. Example: for item id X, params id X opens the
                // overview, while params id Y falls through to the actor branch.
                if ((params != null && ObjectsCompat.equals(params.getId(), item.getId()))
                        && "open_list".equals(action.getAction())) {
                    OverviewOpenManager.openOverview(v.getContext(), mAdapter.getCurrentItemsArray(), params.getId(),
                            params.getContext(), params.getRid(), mRecyclerView, mOpenListClearTask);
                } else {
                    // Every other case, including a missing action, is handed to ActorFactory;
                    // nothing happens when it returns no actor.
                    Actor actor = ActorFactory.createActor(action);
                    if (actor != null) {
                        actor.execute(getContext());
                    }
                }
            }
        };
    }

    @Override
    protected void onAutoupdateEnabled() {
        super.onAutoupdateEnabled();
        // Forwarded so that the children's updates follow the row's autoupdate state.
        mAdapter.enableAutoUpdate();
    }

    @Override
    protected void onAutoupdateDisabled() {
        super.onAutoupdateDisabled();
        mAdapter.disableAutoUpdate();
    }

    /**
     * Activated rows show the list and placeholder at full opacity, and all other rows at 0.75.
     */
    private void updateAlpha() {
        float alpha = isActivated() ? ACTIVATED_ALPHA : DEFAULT_ALPHA;
        mRecyclerView.setAlpha(alpha);
        mPlaceholderView.setAlpha(alpha);
    }
}
