/*
 * Rent screen: reads the content id, title, description and transaction types from its Intent,
 * builds the presenter and model through RentComponent, and then shows one of the four states of
 * RentContract.View. Each show method sets the visibility of all five bound views, so the latest
 * call decides on its own what is on screen. When hidden, the title and list become INVISIBLE
 * rather than GONE and keep their layout space. Views are bound in onCreateView and released in
 * onDestoryView, and IntentBuilder packs the extras this activity reads.
 */
package ru.vellanix.proximabox.screens.rent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SpiceActivity;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.model.TransactionType;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.FontTextView;
import ru.vellanix.proximabox.widget.recyclerview.SpacingDecoration;

public class RentActivity extends SpiceActivity implements RentContract.View, ClosableContext {

    public static final String EXTRA_TRANSACTION_TYPES = "transaction_types";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CONTENT_ID = "content_id";

    public static IntentBuilder intentBuilder(final Context context) {
        return new IntentBuilder(context);
    }

    @BindView(R.id.title)
    FontTextView mTitleTextView;

    @BindView(R.id.description)
    FontTextView mDescriptionTextView;

    @BindView(R.id.content_view)
    RecyclerView mContentView;

    @BindView(R.id.progress)
    View mProgressView;

    @BindView(R.id.status)
    TextView mStatusTextView;

    private Unbinder mUnbinder;
    private RentContract.Presenter mPresenter;
    private final ListAdapter mAdapter = new ListAdapter();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent);

        Intent intent = getIntent();
        // Missing string extras come back as null, because IntentBuilder leaves out any value that
        // was null.
        String id = intent.getStringExtra(EXTRA_CONTENT_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String description = intent.getStringExtra(EXTRA_DESCRIPTION);
        List<TransactionType> types;
        if (intent.hasExtra(EXTRA_TRANSACTION_TYPES)) {
            // The unchecked cast relies on IntentBuilder storing an ArrayList of TransactionType;
            // without the extra the list is empty, never null.
            types = (List) intent.getSerializableExtra(EXTRA_TRANSACTION_TYPES);
        } else {
            types = Collections.emptyList();
        }

        // build() calls setPresenter on this activity, so mPresenter is only set after this line;
        // the next line must stay after it or it passes null.
        RentComponent component = RentComponent.build(this, this, id, types, title, description);
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());
        onCreateView();
    }

    private void onCreateView() {
        mUnbinder = ButterKnife.bind(this, this);

        mContentView.setLayoutManager(new LinearLayoutManager(this));
        // getDimension returns pixels as a float and the cast truncates, e.g. 16.75 becomes 16.
        int verticalSpacing = (int) getResources().getDimension(R.dimen.dialog_margin);
        RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration(0, 0, 0, verticalSpacing);
        mContentView.addItemDecoration(itemDecoration);
        mContentView.setAdapter(mAdapter);
        // The lambda reads mPresenter when a row is clicked, by which point onCreate has set it.
        mAdapter.setItemClickListener((item) -> mPresenter.onItemClick(item));
        // The list starts hidden behind the progress view until a show method replaces that state.
        showProgress();
    }

    private void onDestoryView() {
        // The listener and adapter are detached before unbind(), which sets mContentView to null;
        // calling setAdapter after it would throw a NullPointerException.
        mAdapter.setItemClickListener(null);
        mContentView.setAdapter(null);
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    protected void onDestroy() {
        onDestoryView();
        super.onDestroy();
    }

    @Override
    public void showItems(final String title, final String description, final List<ListItem> items) {
        mTitleTextView.setText(title);
        mDescriptionTextView.setText(description);
        // The description collapses when its text is null or empty, while the title keeps its
        // space even when empty.
        mDescriptionTextView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        mAdapter.setItems(items);

        mTitleTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        mTitleTextView.setText(null);
        mDescriptionTextView.setText(null);
        mDescriptionTextView.setVisibility(View.GONE);
        // Old rows are dropped here, so only showItems fills the list.
        mAdapter.setItems(Collections.emptyList());

        mTitleTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mStatusTextView.setVisibility(View.GONE);
    }

    @Override
    public void showError(final String message) {
        mTitleTextView.setText(null);
        mDescriptionTextView.setText(null);
        mDescriptionTextView.setVisibility(View.GONE);
        mAdapter.setItems(Collections.emptyList());

        mTitleTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.VISIBLE);
        // The red cross goes on the start side (the left in left-to-right layouts) and replaces
        // any drawable that showSuccess set.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mStatusTextView, R.drawable.vc_red_cross, 0, 0, 0);
        mStatusTextView.setText(message);
    }

    @Override
    public void showSuccess() {
        mTitleTextView.setText(null);
        mDescriptionTextView.setText(null);
        mDescriptionTextView.setVisibility(View.GONE);
        mAdapter.setItems(Collections.emptyList());

        mTitleTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.VISIBLE);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mStatusTextView, R.drawable.vc_success, 0, 0, 0);
        mStatusTextView.setText(R.string.rent_success_rent);
    }

    @Override
    public void setPresenter(final RentContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public RentContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Builds the Intent that starts this activity; each setter returns the builder so calls chain,
     * and build() can be called more than once.
     */
    public static class IntentBuilder {

        private final Context mContext;
        private String mTitle;
        private String mDescription;
        private List<TransactionType> mTransactionTypes;
        private String mContentId;

        public IntentBuilder(final Context context) {
            mContext = context;
        }

        public IntentBuilder title(final String title) {
            mTitle = title;
            return this;
        }

        public IntentBuilder description(final String description) {
            mDescription = description;
            return this;
        }

        public IntentBuilder transactionTypes(final List<TransactionType> types) {
            mTransactionTypes = types;
            return this;
        }

        public IntentBuilder id(final String id) {
            mContentId = id;
            return this;
        }

        /**
         * Only non-null values are put, so an unset field reads back in onCreate as null, or as an
         * empty list for the types.
         */
        public Intent build() {
            Intent intent = new Intent(mContext, RentActivity.class);
            if (mTitle != null) {
                intent.putExtra(EXTRA_TITLE, mTitle);
            }
            if (mDescription != null) {
                intent.putExtra(EXTRA_DESCRIPTION, mDescription);
            }
            if (mTransactionTypes != null) {
                // Copied into an ArrayList because Intent has no putExtra overload for List and
                // ArrayList is Serializable; the copy also fixes the list's contents at build
                // time.
                intent.putExtra(EXTRA_TRANSACTION_TYPES, new ArrayList<>(mTransactionTypes));
            }
            if (mContentId != null) {
                intent.putExtra(EXTRA_CONTENT_ID, mContentId);
            }
            return intent;
        }
    }
}
