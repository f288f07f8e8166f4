/*
 * Wires AboutDialogFragment's four TextView fields to views in its inflated layout, as the
 * Unbinder that ButterKnife.bind returns in onCreateView. The constructor looks each view up by id
 * and throws if one is missing or is not a TextView. unbind nulls the fields and drops the target,
 * so a second unbind throws IllegalStateException.
 */
package ru.vellanix.proximabox.activityextentions;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;

public final class AboutDialogFragment_ViewBinding implements Unbinder {

    private AboutDialogFragment target;

    public AboutDialogFragment_ViewBinding(
            final AboutDialogFragment target,
            final View source) {
        this.target = target;

        target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'mVersionTextView'", TextView.class);
        target.mSystemTextView = Utils.findRequiredViewAsType(source, R.id.system_text_flag, "field 'mSystemTextView'", TextView.class);
        target.mPlatformTextView = Utils.findRequiredViewAsType(source, R.id.platform_text, "field 'mPlatformTextView'", TextView.class);
        target.mStagingTextView = Utils.findRequiredViewAsType(source, R.id.staging_text_flag, "field 'mStagingTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        final AboutDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVersionTextView = null;
        target.mSystemTextView = null;
        target.mPlatformTextView = null;
        target.mStagingTextView = null;
    }
}
