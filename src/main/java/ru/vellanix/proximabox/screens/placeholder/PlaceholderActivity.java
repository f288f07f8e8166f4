/*
 * Base screen for input activities. onCreate installs a common template with a title, a subtitle,
 * an on-screen keyboard and a ViewStub, and subclasses fill the stub with their own layout via
 * setContentLayout. While resumed, a global focus listener tracks the focused EditText, marks it
 * selected and routes key presses to it through the input adapter. The listener also makes a tap
 * on that field move focus to the keyboard. Subclasses get a one-time doOnActivityPreDraw hook
 * before the first frame.
 */
package ru.vellanix.proximabox.screens.placeholder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardCharset;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardInputAdapter;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;

public abstract class PlaceholderActivity extends AppCompatActivity {

  protected ViewStub mContentPlace;
  protected ConstraintLayout mContentView;

  protected MultilineKeyboardView mKeyboardView;
  // Parts of layout
  protected TextView mTitle;
  protected TextView mSubtitle;

  /**
   * showKeyboard changes visibility only while this is true; hideKeyboard sets it unconditionally.
   */
  private boolean mKeyboardHidden;

  private EditText mCurrentEditTextView;

  private final KeyboardInputAdapter mKeyboardInputAdapter = new KeyboardInputAdapter();

  private final View.OnClickListener mOnFocusedEditTextClickListener = v -> focusKeyboard();

  private final ViewTreeObserver.OnGlobalFocusChangeListener mOnGlobalFocusChangeListener = (View oldFocus, View newFocus) -> {
    // Clearing the old field's click listener means only the currently focused EditText sends taps
    // to the keyboard.
    if(oldFocus != null && oldFocus instanceof EditText) {
      oldFocus.setOnClickListener(null);
    }

    if (newFocus != null && newFocus instanceof EditText) {
      newFocus.setOnClickListener(mOnFocusedEditTextClickListener);
      setEditTextViewSelected(newFocus);
      mKeyboardInputAdapter.setInputView(mCurrentEditTextView);
      // Lets leftward navigation from the keyboard return to the field that just gained focus.
      mKeyboardView.setNextFocusLeftId(newFocus.getId());
    }
  };

  protected abstract void doOnActivityPreDraw();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.input_activity_template);
    mContentView = findViewById(R.id.content_view);
    mKeyboardView = findViewById(R.id.keyboard);
    mTitle = findViewById(R.id.title);
    mSubtitle = findViewById(R.id.subtitle);
    mContentPlace = findViewById(R.id.placeholder_activity_content_place);
    setupKeyboard();
    hideKeyboard();

    getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Removing itself on the first pre-draw makes doOnActivityPreDraw run once per instance;
        // returning true lets that frame draw.
        getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        doOnActivityPreDraw();
        return true;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered here and removed in onPause, so focus is tracked only while the activity is in
    // the foreground.
    getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
  }

  @Override
  protected void onPause() {
    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    mKeyboardInputAdapter.resetInputView();
    mCurrentEditTextView = null;
    super.onDestroy();
  }

  protected final void setContentLayout(int layoutId) {
    // Call this at most once: after inflating, the stub leaves the view hierarchy, and inflating
    // it again throws.
    mContentPlace.setLayoutResource(layoutId);
    mContentPlace.inflate();
  }

  public void setKeyboardCharset(KeyboardCharset charset) {
    mKeyboardView.setCharset(charset, KeyboardCharset.ALL_CHARSETS);
  }

  private void setupKeyboard() {
    mKeyboardView.setOnKeyClickListener(mKeyboardInputAdapter);
  }

  private void setEditTextViewSelected(View view) {
    if (view != mCurrentEditTextView) {
      onInputEditTextChanged((EditText) view);
    }
  }

  /**
   * Moves the selected state from the previous field to the next one; passing null just clears the
   * current selection.
   */
  protected void onInputEditTextChanged(final EditText nextEditText) {
    if (mCurrentEditTextView != null) {
      mCurrentEditTextView.setSelected(false);
    }

    mCurrentEditTextView = nextEditText;

    if (mCurrentEditTextView != null) {
      mCurrentEditTextView.setSelected(true);
    }
  }

  private void focusKeyboard() {
    mKeyboardView.requestFocus();
  }

  protected void showKeyboard() {
    if (mKeyboardHidden) {
      mKeyboardHidden = false;
      mKeyboardView.setVisibility(View.VISIBLE);
    }
  }

  protected void hideKeyboard() {
    mCurrentEditTextView = null;
    mKeyboardHidden = true;
    mKeyboardView.setVisibility(View.INVISIBLE);
  }
}
