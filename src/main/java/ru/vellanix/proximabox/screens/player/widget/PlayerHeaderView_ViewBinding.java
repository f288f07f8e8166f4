/*
 * Fills the header view's seven view fields by resource id and its two dimension fields as pixel
 * sizes, then clears the view fields on unbind. Each lookup is required, so a missing or wrongly
 * typed view makes binding fail with a message that names the field.
 */
package ru.vellanix.proximabox.screens.player.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;

public final class PlayerHeaderView_ViewBinding implements Unbinder {
  private PlayerHeaderView target;

  public PlayerHeaderView_ViewBinding(PlayerHeaderView target) {
    // Searches the target's own hierarchy.
    this(target, target);
  }

  public PlayerHeaderView_ViewBinding(PlayerHeaderView target, View source) {
    this.target = target;

    target.mPositionTextView = Utils.findRequiredViewAsType(source, R.id.position, "field 'mPositionTextView'", TextView.class);
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoView'", SimpleDraweeView.class);
    target.mLeftLine1 = Utils.findRequiredViewAsType(source, R.id.left_line_1, "field 'mLeftLine1'", TextView.class);
    target.mLeftLine2 = Utils.findRequiredViewAsType(source, R.id.left_line_2, "field 'mLeftLine2'", TextView.class);
    target.mRightLine1 = Utils.findRequiredViewAsType(source, R.id.right_line_1, "field 'mRightLine1'", TextView.class);
    target.mRightLine2 = Utils.findRequiredViewAsType(source, R.id.right_line_2, "field 'mRightLine2'", TextView.class);
    target.mGuideline = Utils.findRequiredViewAsType(source, R.id.guideline, "field 'mGuideline'", Guideline.class);

    // Pixel sizes are read from the source view's resources, so they follow its configuration and
    // are rounded to whole pixels.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mLogoSize = res.getDimensionPixelSize(R.dimen.player_header_logo_size);
    target.mCompactModeGudeEndMargin = res.getDimensionPixelSize(R.dimen.player_header_guideline_end);
  }

  @Override
  public void unbind() {
    PlayerHeaderView target = this.target;
    // Unbinding twice fails, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the two pixel sizes keep their values.
    target.mPositionTextView = null;
    target.mLogoView = null;
    target.mLeftLine1 = null;
    target.mLeftLine2 = null;
    target.mRightLine1 = null;
    target.mRightLine2 = null;
    target.mGuideline = null;
  }
}
