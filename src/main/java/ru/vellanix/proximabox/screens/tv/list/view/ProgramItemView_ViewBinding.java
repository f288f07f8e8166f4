/*
 * Fills ProgramItemView's annotated fields by finding its three children by id, checking their
 * types, and reading the two image dimensions as whole pixels. unbind clears the view references
 * once and throws IllegalStateException on a second call. The dimension ints are left in place.
 */
package ru.vellanix.proximabox.screens.tv.list.view;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.FontTextView;

public class ProgramItemView_ViewBinding implements Unbinder {

    private ProgramItemView target;

    @UiThread
    public ProgramItemView_ViewBinding(ProgramItemView target) {
        // With one argument the target is its own search root, which matches
        // ButterKnife.bind(this, this).
        this(target, target);
    }

    @UiThread
    public ProgramItemView_ViewBinding(ProgramItemView target, View source) {
        this.target = target;

        // ButterKnife's required lookup throws when the id is absent or the view has another type.
        // The quoted field name appears in that error.
        target.mImage =  Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", SimpleDraweeView.class);
        target.mTimeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeView'", FontTextView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", FontTextView.class);

        final Resources res = source.getContext().getResources();
        // getDimensionPixelSize rounds to whole pixels, whereas IconifiedMenuItemView casts
        // getDimension and truncates.
        target.mImageWidth = res.getDimensionPixelSize(R.dimen.tv_guide_item_image_width);
        target.mImageHeight = res.getDimensionPixelSize(R.dimen.tv_guide_item_image_height);
    }

    @Override
    public void unbind() {
        ProgramItemView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mTimeView = null;
        target.mTextView = null;
    }

}
