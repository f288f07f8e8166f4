/*
 * Links TvGuideFragment's annotated fields and button handler to the inflated layout. The
 * constructor looks up each required view by id, casts it, stores it on the fragment and reads the
 * three panel widths in pixels. unbind undoes this once, clearing the fields and the click
 * listener.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.screens.menu.MenuView;
import ru.vellanix.proximabox.widget.AppPlaceholderView;

public final class TvGuideFragment_ViewBinding implements Unbinder {
  private TvGuideFragment target;

  /**
   * Kept apart from target.mButton so unbind can still remove the listener after the fragment's
   * fields are cleared.
   */
  private View buttonView;

  public TvGuideFragment_ViewBinding(final TvGuideFragment target, final View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", MenuView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", AppCompatImageButton.class);
    buttonView = view;
    // ButterKnife's debouncing listener ignores clicks that follow one another too quickly, so a
    // rapid double tap calls onButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClick();
      }
    });
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholderView'", AppPlaceholderView.class);
    target.mPanel = Utils.findRequiredView(source, R.id.panel, "field 'mPanel'");
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");

    final Resources res = source.getContext().getResources();
    // getDimensionPixelSize converts each dimension resource to whole pixels.
    target.mSmallContentWidth = res.getDimensionPixelSize(R.dimen.tv_guide_content_small_width);
    target.mMediumContentWidth = res.getDimensionPixelSize(R.dimen.tv_guide_content_medium_width);
    target.mLargeContentWidth = res.getDimensionPixelSize(R.dimen.tv_guide_content_large_width);
  }

  @Override
  public void unbind() {
    final TvGuideFragment target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mButton = null;
    target.mPlaceholderView = null;
    target.mPanel = null;
    target.mProgressView = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
