package ru.vellanix.proximabox.utility.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

/**
 * Connects a KeyDescriptionViewHolder to its image and title views by id and clears them again on
 * unbind.
 */
public final class KeyDescriptionViewHolder_ViewBinding implements Unbinder {
  private KeyDescriptionViewHolder target;

  public KeyDescriptionViewHolder_ViewBinding(KeyDescriptionViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type; the quoted text names the field
    // in that error.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    KeyDescriptionViewHolder target = this.target;
    // A second unbind fails here because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
  }
}
