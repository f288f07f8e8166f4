/*
 * Fills HomeListFragment's list, progress wheel and placeholder fields from the fragment's
 * inflated view, and fails if any of them is missing or of the wrong type. unbind clears those
 * fields again, which is what makes the fragment's callbacks skip their work after onDestroyView.
 */
package ru.vellanix.proximabox.screens.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;

public final class HomeListFragment_ViewBinding implements Unbinder {
  private HomeListFragment target;

  public HomeListFragment_ViewBinding(HomeListFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", HomeListView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressView'", ProgressWheel.class);
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'mPlaceholderView'", AppPlaceholderView.class);
  }

  @Override
  public void unbind() {
    HomeListFragment target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mProgressView = null;
    target.mPlaceholderView = null;
  }
}
