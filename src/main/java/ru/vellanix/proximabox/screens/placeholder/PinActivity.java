/*
 * Collects a PIN on the shared placeholder template and checks it with the server. onCreate fills
 * the title and subtitle from intent extras. Pressing OK sends the typed text as a
 * CheckPinRequest, and the listener then either reopens the home screen or shows a toast. Cancel
 * acts like back, and onDestroy cancels any pending check before clearing the view bindings.
 */
package ru.vellanix.proximabox.screens.placeholder;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.CheckPinRequest;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.SpiceRequestReference;
import ru.vellanix.proximabox.widget.reelkeyboard.KeyboardView;

public final class PinActivity extends PlaceholderActivity {

  /**
   * Holds only the latest pin request, so that a new OK press or destruction can cancel it.
   */
  private final SpiceRequestReference mReference = new SpiceRequestReference();

  public static final String TITLE = "title";
  public static final String SUBTITLE = "subtitle";

  @BindView(R.id.pin_activity_edittext)
  protected EditText mEditText;
  @BindView(R.id.pin_activity_ok_button)
  protected Button mOkButton;
  @BindView(R.id.pin_activity_cancel_button)
  protected Button mCancelButton;

  private Unbinder mUnbinder;

  @Override
  protected void doOnActivityPreDraw() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reports the screen view with the caller's rid, action and id extras; any that are absent are
    // passed as null.
    StatisticHelper.reportMenu(this, "screen_pin", this.getIntent().getStringExtra("rid"),
        this.getIntent().getStringExtra("action"), this.getIntent().getStringExtra("id"), null);
    // This has to come before ButterKnife.bind, because the bound views exist only once the pin
    // layout is inflated into the base stub.
    setContentLayout(R.layout.pin_activity);
    mUnbinder = ButterKnife.bind(this);
    this.mTitle.setText(getIntent().getStringExtra(TITLE));
    this.mSubtitle.setText(getIntent().getStringExtra(SUBTITLE));
    initCancelButton();
    initOkButton();
  }

  @Override
  protected void onDestroy() {
    // Cancelling first keeps a late response from reaching an activity whose views are about to be
    // unbound.
    mReference.cancel();
    mUnbinder.unbind();
    mUnbinder = null;
    super.onDestroy();
  }

  private void initCancelButton() {
    mCancelButton.setOnClickListener(v -> this.onBackPressed());
  }

  private void initOkButton() {
    mOkButton.setOnClickListener(v -> {
      // Cancelling the previous request before replacing it means repeated taps leave only the
      // newest PIN check able to answer.
      mReference.cancel();
      CheckPinRequest request = new CheckPinRequest(mEditText.getText().toString());
      mReference.set(request);
      ApiRetrofitSpiceService.getSpiceManager(this).execute(request, createRequestListener());
    });
  }

  private RequestListener<SimpleResponse> createRequestListener() {
    return new RequestListener<SimpleResponse>() {
      @Override
      public void onRequestFailure(SpiceException e) {
        Toast.makeText(PinActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onRequestSuccess(SimpleResponse simpleResponse) {
        // An ok response hands control to the reopen-home actor; any other response keeps this
        // screen open and shows the server's message.
        if (simpleResponse.isOk()) {
          ActorFactory.createReopenHomeActivityActor(4).execute(PinActivity.this);
        } else {
          Toast.makeText(PinActivity.this, simpleResponse.what(), Toast.LENGTH_LONG).show();
        }
      }
    };
  }

  private final KeyboardView.OnSymbolClickListener mOnClickSymbolListener = new KeyboardView.OnSymbolClickListener() {
    @Override
    public void onSymbolClick(char symbol) {
      // Caps the input at 8 characters: with 7 typed, one more symbol is appended, and at 8
      // further symbols are ignored.
      if (mEditText.getText().length() < 8) {
        mEditText.setText(String.format("%s%s", mEditText.getText(), symbol));
      }
    }

    @Override
    public void onBackspaceClick() {
      if (mEditText.getText().length() > 0) {
        // Rebuilds the text without its last character, so "1234" becomes "123"; empty text is
        // left as it is.
        mEditText.setText(mEditText.getText().toString().substring(0, mEditText.getText().length() - 1));
      }
    }
  };
}
