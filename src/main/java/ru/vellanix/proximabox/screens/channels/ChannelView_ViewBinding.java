/*
 * Fills ChannelView's three @BindView fields from its own children, failing if an id is missing or
 * has another type, and nulls them on unbind. ChannelView discards the Unbinder it gets from
 * ButterKnife.bind, so its fields stay bound for the view's lifetime.
 */
package ru.vellanix.proximabox.screens.channels;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.FontTextView;

public final class ChannelView_ViewBinding implements Unbinder {
  private ChannelView target;

  public ChannelView_ViewBinding(ChannelView target) {
    // The view itself is the root for the lookups.
    this(target, target);
  }

  public ChannelView_ViewBinding(ChannelView target, View source) {
    this.target = target;

    target.mCodeTextView = Utils.findRequiredViewAsType(source, R.id.channels_list_item_code, "field 'mCodeTextView'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.channels_list_item_logo, "field 'mImageView'", SimpleDraweeView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.channels_list_item_name, "field 'mTitleTextView'", FontTextView.class);
  }

  @Override
  public void unbind() {
    ChannelView target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCodeTextView = null;
    target.mImageView = null;
    target.mTitleTextView = null;
  }
}
