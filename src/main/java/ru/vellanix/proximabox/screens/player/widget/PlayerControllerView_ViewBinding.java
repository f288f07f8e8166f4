/*
 * Binds the player controller's pause button, time container, seek bar, key description view and
 * time view into the target's fields by resource id, and clears them again on unbind. One binding
 * instance serves one target: the constructor fills every field, and unbind may run once.
 */
package ru.vellanix.proximabox.screens.player.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.screens.player.widget.time.TimeView;
import ru.vellanix.proximabox.utility.navigation.KeyDescriptionView;

public final class PlayerControllerView_ViewBinding implements Unbinder {
  private PlayerControllerView target;

  public PlayerControllerView_ViewBinding(PlayerControllerView target) {
    // Uses the target itself as the root view to search, for a target whose layout is its own
    // hierarchy.
    this(target, target);
  }

  public PlayerControllerView_ViewBinding(PlayerControllerView target, View source) {
    this.target = target;

    target.mPauseButton = Utils.findRequiredViewAsType(source, R.id.player_pause, "field 'mPauseButton'", ImageView.class);
    target.mTimeContainer = Utils.findRequiredView(source, R.id.player_time_container, "field 'mTimeContainer'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.player_seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mKeyDescriptionView = Utils.findRequiredViewAsType(source, R.id.discovery_view, "field 'mKeyDescriptionView'", KeyDescriptionView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'mTime'", TimeView.class);
  }

  @Override
  public void unbind() {
    PlayerControllerView target = this.target;
    // A second unbind fails here, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPauseButton = null;
    target.mTimeContainer = null;
    target.mSeekBar = null;
    target.mKeyDescriptionView = null;
    target.mTime = null;
  }
}
