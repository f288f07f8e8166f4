/*
 * Binds the description screen's views and dimension resources onto DescriptionActivity fields by
 * resource id, and routes clicks on three of those views to the activity's handler methods. The
 * constructor looks up every view under a root view, assigns it to the activity's field and
 * attaches a debouncing click listener where a handler exists. It then converts four dimension
 * resources from the root's context into pixel sizes. unbind reverses the view half: it nulls the
 * view fields and detaches the listeners, and it may be called only once per binding.
 */
package ru.vellanix.proximabox.screens.description;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.leanback.widget.BaseGridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;

/**
 * Uses Utils.findRequiredView and related helpers, which throw IllegalStateException naming the
 * quoted field when an id is missing or has the wrong type. Construction therefore fails fast on a
 * layout that does not match the fields.
 */
public final class DescriptionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind call is detected.
   */
  private DescriptionActivity target;

  /**
   * The three clickable views are kept here so that unbind can still reach them to remove
   * listeners after it has nulled the activity's fields.
   */
  private View backButtonView;

  private View expandDescription1ButtonView;

  private View expandDescription2ButtonView;

  public DescriptionActivity_ViewBinding(DescriptionActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs, or every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public DescriptionActivity_ViewBinding(final DescriptionActivity target, View source) {
    this.target = target;

    View view;
    // Lookups run in declaration order, and the first missing id aborts the constructor. Fields
    // bound before that point stay assigned.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollable_container, "field 'mScrollView'", ScrollView.class);
    target.mButtonsContainer = Utils.findRequiredViewAsType(source, R.id.buttons_container, "field 'mButtonsContainer'", ViewGroup.class);
    // The description string names both the field and the handler, so a failed lookup reports
    // both.
    view = Utils.findRequiredView(source, R.id.actionbar_button, "field 'mBackButton' and method 'onBackButtonClick'");
    target.mBackButton = view;
    backButtonView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous click from the same
    // mechanism is still pending, so rapid repeated presses call the handler once. The anonymous
    // class captures the final target, which is why unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick();
      }
    });
    target.mPositionTextView = Utils.findRequiredViewAsType(source, R.id.position, "field 'mPositionTextView'", TextView.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", SimpleDraweeView.class);
    target.mHeaderLeftLine1 = Utils.findRequiredViewAsType(source, R.id.header_left_line_1, "field 'mHeaderLeftLine1'", TextView.class);
    target.mHeaderLeftLine2 = Utils.findRequiredViewAsType(source, R.id.header_left_line_2, "field 'mHeaderLeftLine2'", TextView.class);
    target.mHeaderRightLine1 = Utils.findRequiredViewAsType(source, R.id.header_right_line_1, "field 'mHeaderRightLine1'", TextView.class);
    target.mHeaderRightLine2 = Utils.findRequiredViewAsType(source, R.id.header_right_line_2, "field 'mHeaderRightLine2'", TextView.class);
    target.mHeaderGuideline = Utils.findRequiredViewAsType(source, R.id.header_text_guideline, "field 'mHeaderGuideline'", Guideline.class);
    target.mAgeRestrictions = Utils.findRequiredViewAsType(source, R.id.age, "field 'mAgeRestrictions'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", SimpleDraweeView.class);
    target.mDescription1TextView = Utils.findRequiredViewAsType(source, R.id.description1, "field 'mDescription1TextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.expandDescription1, "field 'mExpandDescription1Button' and method 'onExpandDescription1ButtonClick'");
    // castView checks that the view is a TextView, while the untyped view is kept for listener
    // removal.
    target.mExpandDescription1Button = Utils.castView(view, R.id.expandDescription1, "field 'mExpandDescription1Button'", TextView.class);
    expandDescription1ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandDescription1ButtonClick();
      }
    });
    target.mDescription2TextView = Utils.findRequiredViewAsType(source, R.id.description2, "field 'mDescription2TextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.expandDescription2, "field 'mExpandDescription2Button' and method 'onExpandDescription2ButtonClick'");
    target.mExpandDescription2Button = Utils.castView(view, R.id.expandDescription2, "field 'mExpandDescription2Button'", TextView.class);
    expandDescription2ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandDescription2ButtonClick();
      }
    });
    target.mItemsView = Utils.findRequiredViewAsType(source, R.id.items_view, "field 'mItemsView'", BaseGridView.class);
    // Bound as a plain View, with no type check, unlike most fields.
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholderView'", AppPlaceholderView.class);
    target.mExpandedDescriptionScrollView = Utils.findRequiredView(source, R.id.expanded_description_scroll, "field 'mExpandedDescriptionScrollView'");
    target.mExpandedDescription = Utils.findRequiredViewAsType(source, R.id.expanded_description, "field 'mExpandedDescription'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts each dimension to whole pixels for the current display
    // density. A nonzero value rounds to at least one pixel.
    target.mHorizontalImageWidth = res.getDimensionPixelSize(R.dimen.description_horizontal_image_width);
    target.mVerticalImageHeight = res.getDimensionPixelSize(R.dimen.description_vertical_image_height);
    target.mLogoSize = res.getDimensionPixelSize(R.dimen.description_header_logo_size);
    target.mCompactModeGudeEndMargin = res.getDimensionPixelSize(R.dimen.description_header_guideline_end);
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so the remaining statements can
    // still reach it.
    DescriptionActivity target = this.target;
    if (target == null) {
      // A second unbind throws here instead of failing later on the nulled listener views.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Only view fields are cleared. The four pixel-size ints keep their values.
    target.mScrollView = null;
    target.mButtonsContainer = null;
    target.mBackButton = null;
    target.mPositionTextView = null;
    target.mLogo = null;
    target.mHeaderLeftLine1 = null;
    target.mHeaderLeftLine2 = null;
    target.mHeaderRightLine1 = null;
    target.mHeaderRightLine2 = null;
    target.mHeaderGuideline = null;
    target.mAgeRestrictions = null;
    target.mImageView = null;
    target.mDescription1TextView = null;
    target.mExpandDescription1Button = null;
    target.mDescription2TextView = null;
    target.mExpandDescription2Button = null;
    target.mItemsView = null;
    target.mProgress = null;
    target.mPlaceholderView = null;
    target.mExpandedDescriptionScrollView = null;
    target.mExpandedDescription = null;

    // Removing each listener breaks the captured reference from the view back to the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    expandDescription1ButtonView.setOnClickListener(null);
    expandDescription1ButtonView = null;
    expandDescription2ButtonView.setOnClickListener(null);
    expandDescription2ButtonView = null;
  }
}
