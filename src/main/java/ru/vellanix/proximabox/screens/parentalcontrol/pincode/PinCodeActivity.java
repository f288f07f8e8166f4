/*
 * Screen for entering a parental-control pin code on an on-screen number keyboard. onCreate reads
 * the launch extras and builds the component that wires a presenter to this view. It then
 * registers the presenter and model as lifecycle observers and inflates the layout, after which
 * the presenter drives the screen through the set and show methods. Every text change and every
 * action button click goes to the presenter. The show methods switch between four states:
 * progress, pin input, input with error, and placeholder. onDestroy clears listeners before
 * releasing the bound views.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.EnumSet;
import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardCharset;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardInputAdapter;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;
import ru.vellanix.proximabox.widget.recyclerview.FlexboxSpacingItemDecoration;

public class PinCodeActivity extends AppCompatActivity
        implements PinCodeContract.View, ClosableContext {

    /**
     * These keys are written by IntentBuilder.build and read in onCreate; an extra that was never
     * set comes back as null.
     */
    static final String KEY_ID = "ID";
    static final String KEY_CONTENT_CONTEXT = "CONTENT_CONTEXT";
    static final String KEY_BUTTONS = "BUTTONS";
    static final String KEY_ITEM = "ITEM";
    static final String KEY_POST_VALIDATION_ACTION = "POST_VALIDATION_ACTION";

    private Unbinder mUnbinder;
    private PinCodeContract.Presenter mPresenter;
    /**
     * Set as the keyboard's key listener and given the pin field as its input view, so it links
     * the keyboard to the field.
     */
    private final KeyboardInputAdapter mKeyboardInputAdapter = new KeyboardInputAdapter();
    private final ActionButtonsAdapter mButtonsAdapter = new ActionButtonsAdapter();

    @BindView(R.id.placeholder_view)
    AppPlaceholderView mPlaceholder;
    @BindView(R.id.progress)
    View mProgress;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubtitle;
    @BindView(R.id.pin_edit_text)
    EditText mPinEditText;
    @BindView(R.id.error)
    TextView mError;
    @BindView(R.id.keyboard)
    MultilineKeyboardView mKeyboardView;
    @BindView(R.id.buttons)
    RecyclerView mActionButtons;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The activity is passed both as context and as view. A missing extra yields null, so the
        // casts hold whether or not the caller set an item or action.
        PinCodeComponent component = PinCodeComponent.build(
                this,
                this,
                intent.getStringExtra(KEY_ID),
                intent.getStringExtra(KEY_CONTENT_CONTEXT),
                intent.getStringArrayListExtra(KEY_BUTTONS),
                (Item) intent.getSerializableExtra(KEY_ITEM),
                (Action) intent.getSerializableExtra(KEY_POST_VALIDATION_ACTION));

        // mPresenter is read only after the component is built, so a presenter handed over through
        // setPresenter during the build is already in place here.
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());

        setContentView(R.layout.pincode_activity);

        // Views are bound after setContentView, because ButterKnife looks them up in the inflated
        // layout.
        onCreateView();
    }

    private void onCreateView() {
        mUnbinder = ButterKnife.bind(this);
        setupKeyboard();

        mKeyboardInputAdapter.setInputView(mPinEditText);
        // Marked selected for its visual state; focus is steered to the keyboard instead, by
        // showPinInput and onPinEditTextClick.
        mPinEditText.setSelected(true);

        setupButtons();
        mButtonsAdapter.setActionButtonClickListener(mPresenter::onActionButtonClick);
        // The screen starts in the progress state until the presenter calls another show method.
        showProgress();
    }

    /**
     * Listeners are cleared before unbinding, so neither the keyboard nor the adapter keeps a path
     * to the pin field or the presenter after destroy.
     */
    private void onDestroyView() {
        mKeyboardView.setOnKeyClickListener(null);
        mKeyboardInputAdapter.setInputView(null);
        mButtonsAdapter.setActionButtonClickListener(null);
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    protected void onDestroy() {
        onDestroyView();
        super.onDestroy();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setPresenter(PinCodeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public PinCodeContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void executeActor(Actor actor) {
        actor.execute(this);
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
    }

    @Override
    public void setButtons(List<ActionButton> buttons) {
        mButtonsAdapter.setItems(buttons);
    }

    /**
     * Each show method sets all eight views, so the visible state depends only on the last call
     * and not on earlier ones.
     */
    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mKeyboardView.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mSubtitle.setVisibility(View.GONE);
        mPinEditText.setVisibility(View.GONE);
        mActionButtons.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void showPinInput() {
        mProgress.setVisibility(View.GONE);
        mKeyboardView.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mSubtitle.setVisibility(View.VISIBLE);
        mPinEditText.setVisibility(View.VISIBLE);
        mActionButtons.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.GONE);

        // Focus moves to the keyboard only when nothing is focused, so a user already on an action
        // button keeps that focus.
        if (getWindow().getDecorView().findFocus() == null) {
            mKeyboardView.requestFocus();
        }
    }

    @Override
    public void showError(String reason) {
        mProgress.setVisibility(View.GONE);
        mKeyboardView.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mSubtitle.setVisibility(View.VISIBLE);
        mPinEditText.setVisibility(View.VISIBLE);
        mActionButtons.setVisibility(View.VISIBLE);
        mError.setVisibility(View.VISIBLE);
        // Same layout as pin input but with the reason shown; typed text is left in the field.
        mError.setText(reason);
        mPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void showPlaceholder(Placeholder placeholder) {
        mProgress.setVisibility(View.GONE);
        mKeyboardView.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mSubtitle.setVisibility(View.GONE);
        mPinEditText.setVisibility(View.GONE);
        mActionButtons.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.VISIBLE);
        // The placeholder button reads mPresenter at click time, not at bind time.
        mPlaceholder.bind(placeholder, v -> mPresenter.onPlaceholderButtonClick());
    }

    private void setupKeyboard() {
        mKeyboardView.setOnKeyClickListener(mKeyboardInputAdapter);
        mKeyboardView.setCharset(KeyboardCharset.NUMBERS, EnumSet.of(KeyboardCharset.NUMBERS));
    }

    private void setupButtons() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        // Buttons flow in rows, with leftover space spread between them.
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        mActionButtons.setLayoutManager(flexboxLayoutManager);

        // getDimension returns pixels as a float; the cast truncates it to whole pixels for the
        // decoration.
        int decorationSizePx = (int) getResources().getDimension(R.dimen.action_button_padding);

        FlexboxSpacingItemDecoration itemDecoration =
                new FlexboxSpacingItemDecoration(this,1, decorationSizePx);
        mActionButtons.addItemDecoration(itemDecoration);
        mActionButtons.setAdapter(mButtonsAdapter);
    }

    @OnTextChanged(R.id.pin_edit_text)
    void onPinChanged(CharSequence text) {
        // Every edit, deletions included, reaches the presenter as the full current text.
        mPresenter.onPinCodeChanged(text.toString());
    }
    @OnClick(R.id.pin_edit_text)
    void onPinEditTextClick() {
        // Tapping the field moves focus back to the on-screen keyboard, where digits are entered.
        mKeyboardView.requestFocus();
    }

    /**
     * Entry point for callers, since the IntentBuilder constructor is package-private.
     */
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }
}
