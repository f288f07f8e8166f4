/*
 * ButterKnife binding that fills DebugActivity's six debug view fields from a source view and
 * clears them again on unbind.
 */
package ru.vellanix.proximabox.screens.player.debug;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  public DebugActivity_ViewBinding(DebugActivity target) {
    // The single-argument form searches the window's decor view, which includes the inflated
    // overlay.
    this(target, target.getWindow().getDecorView());
  }

  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type, so a
    // layout missing any of these ids fails at bind time.
    target.mLogTextView = Utils.findRequiredViewAsType(source, R.id.debug_log_text, "field 'mLogTextView'", TextView.class);
    target.mMacTextView = Utils.findRequiredViewAsType(source, R.id.debug_mac_text, "field 'mMacTextView'", TextView.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.debug_version_text, "field 'mVersionTextView'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.debug_scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mMemoryTextView = Utils.findRequiredViewAsType(source, R.id.debug_memory_text, "field 'mMemoryTextView'", TextView.class);
    target.mDebugLayout = Utils.findRequiredView(source, R.id.debug_layout, "field 'mDebugLayout'");
  }

  @Override
  public void unbind() {
    DebugActivity target = this.target;
    // target is nulled before the fields are cleared, so any later unbind call throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogTextView = null;
    target.mMacTextView = null;
    target.mVersionTextView = null;
    target.mScrollView = null;
    target.mMemoryTextView = null;
    target.mDebugLayout = null;
  }
}
