/*
 * Binds TapeItemView's fields to its inflated layout. The constructor looks up the required image
 * and text views by id, failing with a message that names the field if a view is missing or of the
 * wrong type. It also copies five dimension resources as pixel sizes. unbind clears the view
 * references and the target, so a second call throws IllegalStateException, while the dimension
 * ints stay set.
 */
package ru.vellanix.proximabox.screens.overview.view;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.FontTextView;

public final class TapeItemView_ViewBinding implements Unbinder {
  private TapeItemView target;

  @UiThread
  public TapeItemView_ViewBinding(TapeItemView target) {
    // The one-argument form uses the view itself as the root for the lookups.
    this(target, target);
  }

  @UiThread
  public TapeItemView_ViewBinding(TapeItemView target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", SimpleDraweeView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", FontTextView.class);

    // getDimensionPixelSize yields whole pixels, which TapeItemView's layout math uses as ints.
    Resources res = source.getContext().getResources();
    target.mHorizontalImageHeight = res.getDimensionPixelSize(R.dimen.tape_item_view_horizontal_image_height);
    target.mVerticalImageHeight = res.getDimensionPixelSize(R.dimen.tape_item_view_vertical_image_height);
    target.mHorizontalImageDeltaHeight = res.getDimensionPixelSize(R.dimen.tape_item_view_horizontal_image_delta_height);
    target.mVerticalImageDeltaHeight = res.getDimensionPixelSize(R.dimen.tape_item_view_vertical_image_delta_height);
    target.mHorizontalPadding = res.getDimensionPixelSize(R.dimen.tape_item_view_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    TapeItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
  }
}
