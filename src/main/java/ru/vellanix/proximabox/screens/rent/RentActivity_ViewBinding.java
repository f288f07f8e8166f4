/*
 * Binds RentActivity's five view fields by id from a root view and clears them again on unbind().
 * The one-argument constructor uses the window's decor view as the root. Each lookup fails at once
 * if the id is absent or, for typed fields, if the view has another type. unbind() nulls target
 * first, so a second call throws IllegalStateException instead of clearing twice.
 */
package ru.vellanix.proximabox.screens.rent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.FontTextView;

public class RentActivity_ViewBinding implements Unbinder {
  private RentActivity target;

  public RentActivity_ViewBinding(RentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RentActivity_ViewBinding(RentActivity target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", FontTextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionTextView'", FontTextView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RecyclerView.class);
    // mProgressView is a plain View, so no type check applies.
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    RentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
    target.mContentView = null;
    target.mProgressView = null;
    target.mStatusTextView = null;
  }
}
