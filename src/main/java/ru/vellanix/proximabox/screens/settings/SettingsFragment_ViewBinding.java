package ru.vellanix.proximabox.screens.settings;

import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

/**
 * Fills SettingsFragment's one view field from its inflated layout and clears it on unbind.
 */
public final class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view has a different type.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", HorizontalGridView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Unbinding twice throws, so SettingsFragment unbinds once per created view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
  }
}
