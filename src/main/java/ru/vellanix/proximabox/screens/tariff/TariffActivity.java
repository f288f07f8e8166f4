/*
 * A screen that lets the user activate or cancel one tariff. onCreate reads the title, texts,
 * transaction id and active flag from intent extras and passes them to TariffComponent. That call
 * creates the presenter and hands it back through setPresenter, and the presenter is then added as
 * a lifecycle observer. The presenter drives the screen through showProgress, showContent,
 * showError and showSuccess, each of which sets its own layout state. The OK button forwards to
 * the presenter. Other screens build the start intent with IntentBuilder.
 */
package ru.vellanix.proximabox.screens.tariff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SpiceActivity;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.FontTextView;

public class TariffActivity extends SpiceActivity
        implements TariffContract.View, ClosableContext {

    /**
     * Extra keys shared by IntentBuilder.build and onCreate.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_BUTTON_TITLE = "button_title";
    public static final String EXTRA_TRANSACTION_TYPE_ID = "transaction_type_id";
    public static final String EXTRA_TRANSACTION_IS_ACTIVE = "transaction_is_active";

    @BindView(R.id.title) FontTextView mTitleTextView;
    @BindView(R.id.description) FontTextView mDescriptionTextView;
    @BindView(R.id.progress) View mProgressView;
    @BindView(R.id.buttons) View mButtonsContainer;

    @BindView(R.id.ok_button) Button mOkButton;

    private TariffContract.Presenter mPresenter;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff);
        final Intent startIntent = getIntent();
        // The returned component is not kept. What matters is that build calls setPresenter on
        // this activity, which sets mPresenter before the next line uses it. If the active-flag
        // extra is missing, it defaults to true.
        TariffComponent.build(
                this,
                this,
                startIntent.getStringExtra(EXTRA_TRANSACTION_TYPE_ID),
                startIntent.getStringExtra(EXTRA_TITLE),
                startIntent.getStringExtra(EXTRA_DESCRIPTION),
                startIntent.getStringExtra(EXTRA_BUTTON_TITLE),
                startIntent.getBooleanExtra(EXTRA_TRANSACTION_IS_ACTIVE, true));
        // Ties the presenter to this activity's lifecycle through LifecycleHelper.
        LifecycleHelper.addObservers(this, mPresenter);
        onCreateView();
    }

    private void onCreateView() {
        // Runs after setContentView, so the views with the bound ids exist. The screen starts in
        // the progress state until the presenter calls showContent.
        mUnbinder = ButterKnife.bind(this, this);
        showProgress();
    }

    private void onDestoryView() {
        // Sets mUnbinder to null, so this must run only once per bind; onDestroy calls it once.
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    protected void onDestroy() {
        onDestoryView();
        super.onDestroy();
    }

    @Override
    public void showContent(String title, String description, String actionButtonTitle) {
        mTitleTextView.setText(title);
        mTitleTextView.setVisibility(View.VISIBLE);
        mDescriptionTextView.setText(description);
        mDescriptionTextView.setVisibility(View.VISIBLE);
        mDescriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mProgressView.setVisibility(View.GONE);
        mOkButton.setText(actionButtonTitle);
        mButtonsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        mTitleTextView.setText(null);
        mDescriptionTextView.setText(null);
        // The texts are made INVISIBLE rather than GONE, so they keep their layout space behind
        // the spinner, while the buttons are removed.
        mDescriptionTextView.setVisibility(View.INVISIBLE);
        mTitleTextView.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mButtonsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showError(String error) {
        mTitleTextView.setText(null);
        mTitleTextView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mButtonsContainer.setVisibility(View.GONE);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mDescriptionTextView, R.drawable.vc_red_cross, 0, 0, 0);
        mDescriptionTextView.setText(error);
        mDescriptionTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mDescriptionTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSuccess(boolean activation) {
        mTitleTextView.setText(null);
        mTitleTextView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mButtonsContainer.setVisibility(View.GONE);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mDescriptionTextView, R.drawable.vc_success, 0, 0, 0);
        final int messageResId;
        if (activation) {
            messageResId = R.string.tariff_success_activation_message;
        } else {
            messageResId = R.string.tariff_success_disactivation_message;
        }
        mDescriptionTextView.setText(messageResId);
        mDescriptionTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mDescriptionTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(TariffContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public TariffContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void close() {
        finish();
    }

    @OnClick(R.id.back_button)
    void onBackClick() {
        close();
    }

    @OnClick(R.id.ok_button)
    void onOkButtonClick() {
        // The presenter decides what the OK button does.
        mPresenter.onApplyButtonClick();
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Fluent builder for the start intent. Title, description and button title are added only when
     * not null. The transaction id is always added, even when null. The active flag is always
     * added and is false unless set, so the activity's default of true applies only to intents
     * built some other way.
     */
    public static class IntentBuilder {

        private final Context mContext;

        private String mTitle;
        private String mDescription;
        private String mButtonTitle;
        private String mTransactionTypeId;
        private boolean mTransactionIsActive;

        public IntentBuilder(Context context) {
            mContext = context;
        }

        public IntentBuilder title(String title) {
            mTitle = title;
            return this;
        }

        public IntentBuilder description(String description) {
            mDescription = description;
            return this;
        }

        public IntentBuilder buttonTitle(String buttonTitle) {
            mButtonTitle = buttonTitle;
            return this;
        }

        public IntentBuilder transactionTypeId(String transactionTypeId) {
            mTransactionTypeId = transactionTypeId;
            return this;
        }

        public IntentBuilder transactionIsActive(boolean transactionIsActive) {
            mTransactionIsActive = transactionIsActive;
            return this;
        }

        public Intent build() {
            final Intent intent = new Intent(mContext, TariffActivity.class);
            if (mTitle != null) {
                intent.putExtra(EXTRA_TITLE, mTitle);
            }
            if (mDescription != null) {
                intent.putExtra(EXTRA_DESCRIPTION, mDescription);
            }
            if (mButtonTitle != null) {
                intent.putExtra(EXTRA_BUTTON_TITLE, mButtonTitle);
            }
            intent.putExtra(EXTRA_TRANSACTION_TYPE_ID, mTransactionTypeId);
            intent.putExtra(EXTRA_TRANSACTION_IS_ACTIVE, mTransactionIsActive);
            return intent;
        }
    }
}
