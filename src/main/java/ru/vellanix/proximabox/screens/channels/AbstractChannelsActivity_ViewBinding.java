/*
 * Fills AbstractChannelsActivity's @BindView fields by looking up each id as a required view of
 * the expected type, and nulls them again on unbind. The activity keeps this Unbinder from
 * ButterKnife.bind and calls unbind in onDestroy.
 */
package ru.vellanix.proximabox.screens.channels;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;

public class AbstractChannelsActivity_ViewBinding implements Unbinder {
  private AbstractChannelsActivity target;

  public AbstractChannelsActivity_ViewBinding(AbstractChannelsActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public AbstractChannelsActivity_ViewBinding(AbstractChannelsActivity target, View source) {
    this.target = target;

    target.mPositionTextView = Utils.findRequiredViewAsType(source, R.id.channels_dialog_current_position, "field 'mPositionTextView'", TextView.class);
    target.mCountTextView = Utils.findRequiredViewAsType(source, R.id.channels_dialog_count, "field 'mCountTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.channels_dialog_list, "field 'mRecyclerView'", HorizontalGridView.class);
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholderView'", AppPlaceholderView.class);
    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressWheel'", ProgressWheel.class);
    target.mHeaderView = Utils.findRequiredView(source, R.id.channels_dialog_header, "field 'mHeaderView'");
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.channels_dialog_title, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AbstractChannelsActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's helpers see null views and return early.
    target.mPositionTextView = null;
    target.mCountTextView = null;
    target.mRecyclerView = null;
    target.mPlaceholderView = null;
    target.mProgressWheel = null;
    target.mHeaderView = null;
    target.mTitleTextView = null;
  }
}
