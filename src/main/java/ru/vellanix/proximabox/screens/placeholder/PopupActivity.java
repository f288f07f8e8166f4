/*
 * Shows a message with a single dismiss button on the placeholder template. onCreate reports the
 * screen, inflates the popup layout and binds its views. It applies the title, text and button
 * label only when those extras are present, so absent ones keep the layout's defaults. The button
 * acts as back, and the text takes focus before the first frame.
 */
package ru.vellanix.proximabox.screens.placeholder;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.statistic.StatisticHelper;

public final class PopupActivity extends PlaceholderActivity {

  public static final String TITLE = "title";
  public static final String BUTTON_TITLE = "button_title";
  public static final String TEXT = "text";

  @BindView(R.id.popup_text)
  protected TextView mPopupText;

  @BindView(R.id.popup_button)
  protected Button mPopupButton;

  private Unbinder mUnbinder;

  @Override
  protected void doOnActivityPreDraw() {
    mPopupText.requestFocus();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatisticHelper.reportMenu(this, "screen_popup", this.getIntent().getStringExtra("rid"),
        this.getIntent().getStringExtra("action"), this.getIntent().getStringExtra("id"), null);
    setContentLayout(R.layout.popup_activity);
    mUnbinder = ButterKnife.bind(this);
    // When there is no title extra, the template's title stays; an extra that is present but null
    // still overwrites it.
    if (getIntent().hasExtra(TITLE)) {
      mTitle.setText(getIntent().getStringExtra(TITLE));
    }
    initText(getIntent().getStringExtra(TEXT));
    initCancelButton(getIntent().getStringExtra(BUTTON_TITLE));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after the base onDestroy; unbind nulls the bound fields and throws if called a second
    // time.
    mUnbinder.unbind();
  }

  private void initText(String text) {
    if (text != null) {
      mPopupText.setText(text);
    }
  }

  private void initCancelButton(String buttonTitle) {
    if (buttonTitle != null) {
      mPopupButton.setText(buttonTitle);
    }
    mPopupButton.setOnClickListener(v -> this.onBackPressed());
  }
}
