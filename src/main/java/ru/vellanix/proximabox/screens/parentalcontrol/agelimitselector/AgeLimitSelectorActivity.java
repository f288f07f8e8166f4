/*
 * Hosts the age-limit selection dialog as the View of an MVP trio. onCreate builds the component,
 * which sets mPresenter through setPresenter, then registers the presenter and model as lifecycle
 * observers and binds the views. The presenter drives the screen through setTitle, setItems and
 * the three show methods, which toggle the title, error, list, progress and dialog layout.
 * Progress appears only after a delay, which is cancelled when content or an error arrives first.
 * Item clicks go to the presenter, and executeActor runs actors against this activity, which can
 * close itself.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SpiceActivity;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.recyclerview.FlexboxSpacingItemDecoration;

public final class AgeLimitSelectorActivity extends SpiceActivity
        implements AgeLimitSelectorContract.View, ClosableContext {

    /**
     * The delay before the progress view appears; a result within 650 ms only hides the dialog
     * briefly and never shows the spinner.
     */
    private static final long PROGRESS_SHOWING_DELAY_MS = 650;

    @BindView(R.id.content_view)
    RecyclerView mContentView;
    @BindView(R.id.dialog_layout)
    View mDialogLayout;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.error)
    TextView mError;
    @BindView(R.id.progress)
    View mProgress;

    private Unbinder mUnbinder;

    private final ListAdapter mAdapter = new ListAdapter();
    /**
     * Posted by showProgress and removed by showContent, showError and onDestroyView, so a late
     * run cannot show progress over content.
     */
    private final Runnable mShowProgressRunnable = () -> mProgress.setVisibility(View.VISIBLE);
    private AgeLimitSelectorContract.Presenter mPresenter;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_selector);
        // build component
        final Intent intent = getIntent();
        // build calls setPresenter on this activity, so mPresenter is non-null from here on; the
        // id and context extras are the ones IntentBuilder writes and may be null.
        final AgeLimitSelectorComponent component = AgeLimitSelectorComponent.build(this, this,
                intent.getStringExtra("id"), intent.getStringExtra("context"));
        // This must follow the component build, because mPresenter is still null before it.
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());
        onViewCreated();
    }

    private void onViewCreated() {
        mUnbinder = ButterKnife.bind(this);

        final FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        mContentView.setLayoutManager(layoutManager);

        final int verticalSpacing = (int) getResources().getDimension(R.dimen.age_selector_item_vertical_spacing);
        final FlexboxSpacingItemDecoration itemDecoration = new FlexboxSpacingItemDecoration(this, 1, verticalSpacing);
        mContentView.addItemDecoration(itemDecoration);
        mContentView.setAdapter(mAdapter);

        // subscribe
        mAdapter.setItemClickListener(mPresenter::onItemClick);
        // The screen starts in the loading state, with the dialog hidden and progress scheduled,
        // until the presenter reports content or an error.
        showProgress();
    }

    private void onDestroyView() {
        // The pending runnable is cancelled before unbinding so it cannot touch mProgress after
        // ButterKnife nulls that field.
        mHandler.removeCallbacks(mShowProgressRunnable);
        mAdapter.setItemClickListener(null);
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    protected void onDestroy() {
        onDestroyView();
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setItems(List<ListItem> items) {
        mAdapter.setItems(items);
    }

    @Override
    public void showContent() {
        mTitle.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        // hide progress if we were in loading state
        mHandler.removeCallbacks(mShowProgressRunnable);
        mProgress.setVisibility(View.GONE);
        mDialogLayout.setVisibility(View.VISIBLE);
        // request focus
        if (mDialogLayout.findFocus() == null) {
            mContentView.requestFocus();
        }
    }

    @Override
    public void showProgress() {
        // The dialog hides at once but progress waits for the delay; a repeated call posts another
        // copy, and removeCallbacks in the other states drops all of them.
        mDialogLayout.setVisibility(View.GONE);
        mHandler.postDelayed(mShowProgressRunnable, PROGRESS_SHOWING_DELAY_MS);
    }

    @Override
    public void showError(@NonNull String message) {
        mTitle.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
        mError.setText(message);
        mContentView.setVisibility(View.GONE);
        // hide progress
        mHandler.removeCallbacks(mShowProgressRunnable);
        mProgress.setVisibility(View.GONE);
        mDialogLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void executeActor(Actor actor) {
        // The activity is passed as the actor's context; it implements ClosableContext, whose
        // close finishes the activity.
        actor.execute(this);
    }

    @Override
    public void setPresenter(AgeLimitSelectorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public AgeLimitSelectorContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void close() {
        finish();
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Builds the launch intent under the same "id" and "context" keys that onCreate reads; a
     * setter that is never called leaves its extra null.
     */
    public static class IntentBuilder {

        private final Context mContext;
        private String mId;
        private String mContentContext;

        public IntentBuilder(Context context) {
            mContext = context;
        }

        public IntentBuilder id(String id) {
            mId = id;
            return this;
        }

        public IntentBuilder contentContext(String contentContext) {
            mContentContext = contentContext;
            return this;
        }

        public Intent build() {
            final Intent intent = new Intent(mContext, AgeLimitSelectorActivity.class);
            intent.putExtra("id", mId);
            intent.putExtra("context", mContentContext);
            return intent;
        }
    }
}
