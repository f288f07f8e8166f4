/*
 * Assigns PopupActivity's button and text fields from views under a source view, which is the
 * decor view by default. It throws if either id is missing or has another type; unbind nulls both
 * fields and the stored target.
 */
package ru.vellanix.proximabox.screens.placeholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class PopupActivity_ViewBinding implements Unbinder {
  private PopupActivity target;

  public PopupActivity_ViewBinding(PopupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PopupActivity_ViewBinding(PopupActivity target, View source) {
    this.target = target;

    target.mPopupButton = Utils.findRequiredViewAsType(source, R.id.popup_button, "field 'mPopupButton'", Button.class);
    target.mPopupText = Utils.findRequiredViewAsType(source, R.id.popup_text, "field 'mPopupText'", TextView.class);
  }

  @Override
  public void unbind() {
    PopupActivity target = this.target;
    // Clearing target on the first unbind makes any later call fail here rather than repeat
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPopupButton = null;
    target.mPopupText = null;
  }
}
