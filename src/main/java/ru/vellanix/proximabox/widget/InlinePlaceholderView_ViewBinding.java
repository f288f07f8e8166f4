/*
 * Looks up the image, title and subtitle children of an InlinePlaceholderView when
 * ButterKnife.bind runs, and clears those fields again on unbind.
 */
package ru.vellanix.proximabox.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class InlinePlaceholderView_ViewBinding implements Unbinder {
  private InlinePlaceholderView target;

  @UiThread
  public InlinePlaceholderView_ViewBinding(InlinePlaceholderView target) {
    // The view itself is the root searched for its children.
    this(target, target);
  }

  @UiThread
  public InlinePlaceholderView_ViewBinding(InlinePlaceholderView target, View source) {
    this.target = target;

    // Throws with the field name if an id is absent or the view has the wrong type.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.placeholder_image, "field 'mImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.placeholder_title, "field 'mTitleTextView'", TextView.class);
    target.mSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.placeholder_subtitle, "field 'mSubtitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InlinePlaceholderView target = this.target;
    // Unbinding twice fails because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTitleTextView = null;
    target.mSubtitleTextView = null;
  }
}
