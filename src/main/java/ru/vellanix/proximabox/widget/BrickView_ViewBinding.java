/*
 * Connects a BrickView to its inflated children and its dimension resources, and later drops the
 * view references. ButterKnife.bind runs the constructor, which fills the target's fields from the
 * source view's hierarchy and resources. unbind clears the view fields, and it works only once.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;

public final class BrickView_ViewBinding implements Unbinder {
  private BrickView target;

  @UiThread
  public BrickView_ViewBinding(BrickView target) {
    // Uses the target itself as the root for child view lookups.
    this(target, target);
  }

  @UiThread
  public BrickView_ViewBinding(BrickView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source or the view has another type, and
    // names the field in the message.
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoView'", SimpleDraweeView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleTextView'", TextView.class);
    target.mSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'mSubtitleTextView'", TextView.class);
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mBackground = Utils.findRequiredView(source, R.id.background, "field 'mBackground'");
    Context context = source.getContext();
    Resources res = context.getResources();
    // Converts each dimension to whole pixels for the current display density.
    target.mSquareWidth = res.getDimensionPixelSize(R.dimen.brick_view_square_width);
    target.mSquareHeight = res.getDimensionPixelSize(R.dimen.brick_view_square_height);
    target.mRectWidth = res.getDimensionPixelSize(R.dimen.brick_view_rect_width);
    target.mRectHeight = res.getDimensionPixelSize(R.dimen.brick_view_rect_height);
    target.mRectContentWidth = res.getDimensionPixelSize(R.dimen.brick_view_rect_content_width);
    target.mSquareContentWidth = res.getDimensionPixelSize(R.dimen.brick_view_square_content_width);
    target.mRectContentHeight = res.getDimensionPixelSize(R.dimen.brick_view_rect_content_height);
    target.mSquareContentHeight = res.getDimensionPixelSize(R.dimen.brick_view_square_content_height);
    target.mRectTitleMarginTop = res.getDimensionPixelSize(R.dimen.brick_view_rect_title_margin_top);
    target.mSquareTitleMarginTop = res.getDimensionPixelSize(R.dimen.brick_view_square_title_margin_top);
    target.mLogoSize = res.getDimensionPixelSize(R.dimen.brick_view_logo_size);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrickView target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the int sizes keep their values.
    target.mLogoView = null;
    target.mTitleTextView = null;
    target.mSubtitleTextView = null;
    target.mContainer = null;
    target.mBackground = null;
  }
}
