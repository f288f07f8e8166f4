/*
 * Connects GuideActivity's annotated fields and its button click to views in a layout, and undoes
 * that on unbind. The one-argument constructor searches the window's decor view. Each required
 * lookup fails if its view is missing or of the wrong type. The button reference is kept so unbind
 * can detach its listener.
 */
package ru.vellanix.proximabox.screens.guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Held only so unbind can remove the click listener set on it.
   */
  private View view7f0a0047;

  public GuideActivity_ViewBinding(GuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.mRemoteControlView = Utils.findRequiredViewAsType(source, R.id.remote_control, "field 'mRemoteControlView'", AppCompatImageView.class);
    target.mScreenImage = Utils.findRequiredViewAsType(source, R.id.screen_image, "field 'mScreenImage'", AppCompatImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button, "method 'onButtonClick'");
    view7f0a0047 = view;
    // A debouncing listener ignores repeated clicks in quick succession, so one burst does not run
    // onButtonClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRemoteControlView = null;
    target.mScreenImage = null;
    target.mTextView = null;

    view7f0a0047.setOnClickListener(null);
    view7f0a0047 = null;
  }
}
