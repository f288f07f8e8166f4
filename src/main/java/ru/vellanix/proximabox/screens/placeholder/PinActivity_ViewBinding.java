/*
 * Assigns PinActivity's three annotated fields from views found under a source view, which is the
 * window's decor view by default. If an id is missing or has another view type, the constructor
 * throws; unbind clears them again.
 */
package ru.vellanix.proximabox.screens.placeholder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class PinActivity_ViewBinding implements Unbinder {
  private PinActivity target;

  public PinActivity_ViewBinding(PinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PinActivity_ViewBinding(PinActivity target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.pin_activity_edittext, "field 'mEditText'", EditText.class);
    target.mOkButton = Utils.findRequiredViewAsType(source, R.id.pin_activity_ok_button, "field 'mOkButton'", Button.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.pin_activity_cancel_button, "field 'mCancelButton'", Button.class);
  }

  @Override
  public void unbind() {
    PinActivity target = this.target;
    // The first unbind clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mOkButton = null;
    target.mCancelButton = null;
  }
}
