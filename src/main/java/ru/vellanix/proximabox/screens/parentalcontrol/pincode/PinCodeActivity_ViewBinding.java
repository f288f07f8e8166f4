/*
 * Binds the views of the pin-code screen to fields of a PinCodeActivity and sends clicks and text
 * edits on the pin field to the activity's handlers. The constructor finds each view by id under
 * the source view and fails if a required view is missing. It keeps the pin field and its watcher
 * so they can be detached later. unbind() nulls every bound field and detaches both listeners, and
 * it works only once.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;

public class PinCodeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which also makes this field the flag that bindings were already
   * cleared.
   */
  private PinCodeActivity target;

  /**
   * Kept apart from target.mPinEditText because unbind() nulls that field before it removes the
   * listeners.
   */
  private View pinEditTextView;
  private TextWatcher pinEditTextWatcher;

  public PinCodeActivity_ViewBinding(PinCodeActivity target) {
    // Searches ids in the window's decor view, so any view in the activity's window can be bound.
    this(target, target.getWindow().getDecorView());
  }

  public PinCodeActivity_ViewBinding(final PinCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.error, "field 'mError'", TextView.class);
    // The pin field is looked up once as a plain View because it gets a field, a click listener
    // and a text watcher. The description string appears in the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.pin_edit_text, "field 'mPinEditText', method 'onPinEditTextClick', and method 'onPinChanged'");
    target.mPinEditText = Utils.castView(view, R.id.pin_edit_text, "field 'mPinEditText'", EditText.class);
    pinEditTextView = view;
    // The library's debouncing listener drops rapid repeat clicks before calling
    // onPinEditTextClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPinEditTextClick();
      }
    });
    pinEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit passes the whole current text, not only the changed part, so the handler
        // always sees the full pin.
        target.onPinChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(pinEditTextWatcher);
    target.mPlaceholder = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholder'", AppPlaceholderView.class);
    // Bound as a plain View with no type check.
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mKeyboardView = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'mKeyboardView'", MultilineKeyboardView.class);
    target.mActionButtons = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'mActionButtons'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PinCodeActivity target = this.target;
    // A second unbind() throws here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mError = null;
    target.mPinEditText = null;
    target.mPlaceholder = null;
    target.mProgress = null;
    target.mKeyboardView = null;
    target.mActionButtons = null;

    // Uses the saved view reference, since the activity field was already nulled above.
    pinEditTextView.setOnClickListener(null);
    ((TextView) pinEditTextView).removeTextChangedListener(pinEditTextWatcher);
    pinEditTextWatcher = null;
    pinEditTextView = null;
  }
}
