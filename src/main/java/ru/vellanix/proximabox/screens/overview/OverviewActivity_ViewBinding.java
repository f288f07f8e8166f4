/*
 * Connects OverviewActivity's annotated fields to views found in its layout. It also routes clicks
 * on the back button to onBackButtonPressed. The constructor fills every field, or fails if a
 * required view is missing or has the wrong type. unbind nulls them again and removes the click
 * listener. An instance can be unbound only once.
 */
package ru.vellanix.proximabox.screens.overview;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.leanback.widget.BaseGridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;

public final class OverviewActivity_ViewBinding implements Unbinder {
  private OverviewActivity target;

  /**
   * The button view is kept so unbind can remove its click listener even after target.mButton has
   * been nulled.
   */
  private View buttonView;

  public OverviewActivity_ViewBinding(OverviewActivity target) {
    // For an activity, views are looked up under the window's decor view, which holds the content
    // set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public OverviewActivity_ViewBinding(final OverviewActivity target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", BaseGridView.class);
    View view;
    // One lookup serves both the mButton field and the click handler. The description names both,
    // in case the view is missing.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onBackButtonPressed'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", AppCompatImageButton.class);
    buttonView = view;
    // The debouncing listener passes only one click through within a short window, so a quick
    // double press calls onBackButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonPressed();
      }
    });
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholderView'", AppPlaceholderView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mHeaderUnderline = Utils.findRequiredView(source, R.id.header_underline, "field 'mHeaderUnderline'");
    target.mPositionText = Utils.findRequiredViewAsType(source, R.id.position, "field 'mPositionText'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    OverviewActivity target = this.target;
    // A null target means unbind already ran. A second call throws instead of failing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mButton = null;
    target.mPlaceholderView = null;
    target.mProgressView = null;
    target.mHeaderUnderline = null;
    target.mPositionText = null;
    target.mTitle = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
