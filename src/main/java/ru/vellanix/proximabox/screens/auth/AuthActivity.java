/*
 * Runs a server-described login form on a remote-control screen. On the first pre-draw it either
 * renders an AuthResponse passed in the intent or fetches one with GetAuthRequest. Every response,
 * including those to later submits, goes through mDataListener, which either reopens the home
 * screen on a success code or rebuilds the form through initScreen. Fields become submit buttons,
 * link buttons that open a popup, or generated input views, and a submit posts all collected
 * name/value pairs to the URL from the response. An on-screen keyboard types into whichever
 * EditText holds focus, wired up by a global focus listener that is active only while the screen
 * is resumed.
 */
package ru.vellanix.proximabox.screens.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.AuthField;
import ru.vellanix.proximabox.model.AuthItem;
import ru.vellanix.proximabox.model.AuthNameValue;
import ru.vellanix.proximabox.model.AuthResponse;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.GetAuthRequest;
import ru.vellanix.proximabox.network.requests.PostAuthRequest;
import ru.vellanix.proximabox.screens.auth.view.AuthView;
import ru.vellanix.proximabox.screens.placeholder.PopupActivity;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.Common;
import ru.vellanix.proximabox.utility.SpiceRequestReference;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardCharset;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardInputAdapter;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;

public final class AuthActivity extends AppCompatActivity {

    /**
     * Intent key for a serialized AuthResponse; when it is present, the screen renders that
     * response without a network request.
     */
    public static final String AUTH_RESP = "auth_resp";
    public static final int REQUEST_CODE_AUTH = 888;
    /**
     * Holds the one request in flight; each new request cancels the previous one first, and
     * onDestroy cancels whatever is left.
     */
    private final SpiceRequestReference mReference = new SpiceRequestReference();
    @BindView(R.id.auth_buttons)
    LinearLayout mAuthButtons;
    @BindView(R.id.auth_content)
    LinearLayout mAuthContainer;
    @BindView(R.id.keyboard)
    MultilineKeyboardView mKeyboardView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubtitle;
    private Unbinder mUnbinder;
    /**
     * Set once a response has been rendered; doOnActivityPreDraw loads data only while it is
     * false.
     */
    private boolean mWasInit;
    private String mUrl;
    private boolean mKeyboardHidden;
    private final KeyboardInputAdapter mKeyboardInputAdapter = new KeyboardInputAdapter();
    private final RequestListener<AuthResponse> mDataListener = new RequestListener<AuthResponse>() {
        @Override
        public void onRequestFailure(SpiceException error) {
            // The application context lets the toast outlive this activity, which finishes right
            // away.
            Toast.makeText(ProximaApplication.getInstance(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onRequestSuccess(AuthResponse resp) {
            // An error code of 200 or 0 counts as success; any other code, or a missing error
            // object, rerenders the form so that a server message can be shown.
            if (resp.getError() != null && (resp.getError().getCode() == 200 || resp.getError().getCode() == 0)) {
                ActorFactory.createReopenHomeActivityActor(20).execute(AuthActivity.this);
            } else {
                initScreen(resp);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent extras are reported as null.
        StatisticHelper.reportMenu(this, "screen_auth", getIntent().getStringExtra("rid"),
                getIntent().getStringExtra("action"), getIntent().getStringExtra("id"), null);
        setContentView(R.layout.activity_auth);
        mUnbinder = ButterKnife.bind(this);
        setupKeyboard();
        // INVISIBLE keeps the keyboard's layout space; the keyboard becomes visible once a form is
        // shown.
        hideKeyboard();
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                        // Deferred to the first pre-draw, when the views are laid out, and run
                        // only once because the listener removes itself.
                        doOnActivityPreDraw();
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
    }

    @Override
    protected void onPause() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The request is cancelled before the views are unbound, because its listener updates
        // those views.
        mKeyboardInputAdapter.resetInputView();
        mCurrentEditTextView = null;
        mReference.cancel();
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroy();
    }

    private void setupKeyboard() {
        mKeyboardView.setOnKeyClickListener(mKeyboardInputAdapter);
        mKeyboardView.setCharset(KeyboardCharset.EN_LOWERCASE, KeyboardCharset.ALL_CHARSETS);
    }

    private void doOnActivityPreDraw() {
        mAuthContainer.requestFocus();
        if (!mWasInit) {
            if (getIntent().hasExtra(AUTH_RESP)) {
                initScreen((AuthResponse) getIntent().getSerializableExtra(AUTH_RESP));
            } else {
                mReference.cancel();
                final GetAuthRequest request = new GetAuthRequest();
                mReference.set(request);
                ApiRetrofitSpiceService.getSpiceManager(this).execute(request, mDataListener);
            }
        }
    }

    private void initScreen(final AuthResponse resp) {
        if (resp == null) {
            // A null response sends the user back to the home screen without marking the screen as
            // initialized.
            ActorFactory.createReopenHomeActivityActor(4).execute(this);
            return;
        }
        mWasInit = true;
        AuthItem authItem = resp.getData();
        // Kept for onButtonClicked, which posts the form to this URL.
        mUrl =  authItem.getUrl();

        if (authItem.getTitle() != null) {
            mTitle.setText(authItem.getTitle());
        }

        // The subtitle is reused across responses, so both branches set its color: error text uses
        // the error color, and otherwise the description, or nothing, uses the primary text color.
        if (resp.getError() != null && !TextUtils.isEmpty(resp.getError().what())) {
            mSubtitle.setTextColor(ContextCompat.getColor(this, R.color.auth_error));
            mSubtitle.setText(resp.getError().what());
        } else {
            if(authItem.getDesc() != null && !authItem.getDesc().isEmpty())
                mSubtitle.setText(authItem.getDesc());
            else
                mSubtitle.setText(null);
            mSubtitle.setTextColor(Common.getColorFromAttribute(this, android.R.attr.textColorPrimary));
        }

        // Cleared because initScreen runs again for every response to a submit.
        mAuthContainer.removeAllViews();
        mAuthButtons.removeAllViews();

        if (authItem.getFields() != null) {
            for (AuthField field : authItem.getFields()) {
                switch (field.getType()) {
                    case "submit":
                        addButton(field);
                        break;
                    case "buttom_link":
                        addLinkButton(field);
                        break;
                    // Fields for which AuthViewGenerator returns null are left out.
                    default:
                        AuthView view = AuthViewGenerator.getView(this, field);
                        if (view != null) {
                            mAuthContainer.addView(view);
                        }
                        break;
                }
            }
        }
        // Focus rules are set only after all views exist, because they use the final child counts
        // and ids.
        setupFocus();

        //request focus and show keyboard
        mAuthContainer.requestFocus();
        showKeyboard();
    }

    private void addButton(final AuthField field) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only buttons after the first get a left margin, which leaves gaps between buttons but
        // none before the first.
        if (mAuthButtons.getChildCount() > 0) {
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.button_margin), 0, 0, 0);
        }
        Button button = (Button) getLayoutInflater().inflate(R.layout.overview_button, mAuthButtons, false);
        button.setLayoutParams(layoutParams);
        if (field.getTitle() != null)
            button.setText(field.getTitle());
        button.setOnClickListener(v -> onButtonClicked(new AuthNameValue(field.getName(), field.getValue())));
        // The id is the button's index in the row, 0 for the first and 1 for the second;
        // setupFocus points the last button's right focus at this id.
        button.setId(mAuthButtons.getChildCount());
        mAuthButtons.addView(button);
    }

    private void addLinkButton(final AuthField field) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (mAuthButtons.getChildCount() > 0) {
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.button_margin), 0, 0, 0);
        }
        Button button = (Button) getLayoutInflater().inflate(R.layout.overview_button, mAuthButtons, false);
        button.setLayoutParams(layoutParams);
        if (field.getTitle() != null)
            button.setText(field.getTitle());
        // A link button does not submit; its value is shown as text in PopupActivity.
        button.setOnClickListener(v -> showPopup(field.getValue()));
        button.setId(mAuthButtons.getChildCount());
        mAuthButtons.addView(button);
    }

    private void onButtonClicked(AuthNameValue authNameValue) {
        Map<String, String> map = new HashMap<>();
        // The clicked button's own pair goes in first, so an input field with the same name
        // replaces it; incomplete pairs from fields are skipped.
        map.put(authNameValue.getName(), authNameValue.getValue());
        for (int i = 0; i < mAuthContainer.getChildCount(); i++) {
            if ((mAuthContainer.getChildAt(i)) instanceof AuthView) {
                AuthNameValue nameValue = ((AuthView) mAuthContainer.getChildAt(i)).getValue();
                if (nameValue == null || nameValue.getName() == null || nameValue.getValue() == null) {
                    continue;
                }
                map.put(nameValue.getName(), nameValue.getValue());
            }
        }
        mReference.cancel();
        final PostAuthRequest postRequest = new PostAuthRequest(mUrl, map);
        mReference.set(postRequest);
        ApiRetrofitSpiceService.getSpiceManager(this).execute(postRequest, mDataListener);
    }

    private EditText mCurrentEditTextView;

    private void setupFocus() {
        int count = mAuthButtons.getChildCount();
        if (count > 0) {
            View v = mAuthButtons.getChildAt(count - 1);
            // Pointing right focus at itself stops D-pad right on the last button; the same is
            // done below for views without an input field.
            v.setNextFocusRightId(v.getId());
        }
        count = mAuthContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mAuthContainer.getChildAt(i);
            if (v instanceof AuthView && !((AuthView) v).isContainInputField()) {
                v.setNextFocusRightId(v.getId());
            }
        }
    }

    private final View.OnClickListener mOnFocusedEditTextClickListener = view -> focusKeyboard();

    /**
     * Keeps only one EditText in the selected state: the one that last gained focus.
     */
    private void setEditTextViewSelected(View v) {
        if (v != mCurrentEditTextView) {
            if (mCurrentEditTextView != null) {
                mCurrentEditTextView.setSelected(false);
            }
            mCurrentEditTextView = (EditText) v;
            mCurrentEditTextView.setSelected(true);
        }
    }

    private final ViewTreeObserver.OnGlobalFocusChangeListener mOnGlobalFocusChangeListener =
            (oldFocus, newFocus) -> {
        // Only the focused EditText carries the click listener, so a click on it moves focus to
        // the keyboard.
        if(oldFocus != null && oldFocus instanceof EditText) {
            oldFocus.setOnClickListener(null);
        }
        if(newFocus != null && newFocus instanceof EditText) {
            newFocus.setOnClickListener(mOnFocusedEditTextClickListener);
            setEditTextViewSelected(newFocus);
            // Keys from the keyboard now go to this field, and D-pad left from the keyboard
            // returns focus to it.
            mKeyboardInputAdapter.setInputView(mCurrentEditTextView);
            mKeyboardView.setNextFocusLeftId(newFocus.getId());
        }
    };

    private void focusKeyboard() {
        mKeyboardView.requestFocus();
    }


    private void showKeyboard() {
        // The flag check skips resetting visibility when the keyboard is already shown.
        if (mKeyboardHidden) {
            mKeyboardHidden = false;
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard() {
        mKeyboardHidden = true;
        mKeyboardView.setVisibility(View.INVISIBLE);
    }

    private void showPopup(String message) {
        startActivity(new Intent(this, PopupActivity.class).putExtra(PopupActivity.TEXT, message));
    }
}
