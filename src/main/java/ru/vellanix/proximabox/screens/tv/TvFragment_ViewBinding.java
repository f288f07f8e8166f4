/*
 * Binds the fragment's three view fields from the inflated layout by id, and on unbind sets them
 * back to null.
 */
package ru.vellanix.proximabox.screens.tv;

import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;

public final class TvFragment_ViewBinding implements Unbinder {
  private TvFragment target;

  public TvFragment_ViewBinding(TvFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, naming
    // the field in the message.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", HorizontalGridView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'mPlaceholderView'", AppPlaceholderView.class);
  }

  @Override
  public void unbind() {
    TvFragment target = this.target;
    // A second unbind throws, which is why TvFragment nulls mUnbinder after its single call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mProgressView = null;
    target.mPlaceholderView = null;
  }
}
