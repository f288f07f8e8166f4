/*
 * Connects TariffActivity's fields to the views with the matching ids under a root view, and sets
 * click listeners that call onOkButtonClick and onBackClick. unbind undoes all of this. The
 * one-argument constructor uses the window's decor view as the root. Every lookup is required, so
 * a layout that lacks one of these ids fails during binding, not later.
 */
package ru.vellanix.proximabox.screens.tariff;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.FontTextView;

public class TariffActivity_ViewBinding implements Unbinder {
  private TariffActivity target;

  /**
   * Kept so unbind can remove the listeners it set.
   */
  private View mOkButtonView;
  private View mBackButtonView;

  public TariffActivity_ViewBinding(TariffActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TariffActivity_ViewBinding(final TariffActivity target,
      View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", FontTextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionTextView'", FontTextView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mButtonsContainer = Utils.findRequiredView(source, R.id.buttons, "field 'mButtonsContainer'");
    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'mOkButton' and method 'onOkButtonClick'");
    target.mOkButton = Utils.castView(view, R.id.ok_button, "field 'mOkButton'", Button.class);
    mOkButtonView = view;
    // The debouncing listener drops a second click that comes right after the first, so a double
    // tap does not reach the presenter twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClick'");
    mBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    TariffActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
    target.mProgressView = null;
    target.mButtonsContainer = null;
    target.mOkButton = null;

    mOkButtonView.setOnClickListener(null);
    mOkButtonView = null;
    mBackButtonView.setOnClickListener(null);
    mBackButtonView = null;
  }
}
