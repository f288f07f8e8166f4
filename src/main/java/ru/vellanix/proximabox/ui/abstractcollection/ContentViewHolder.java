/*
 * Holder that builds its own BrickView with a fixed height for the chosen style, fills it from a
 * ContentCollectionItem, and relays taps to the listener given at bind time. The listener is set
 * in bind and cleared in unbind, so a tap on an unbound holder does nothing.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.UriUtils;
import ru.vellanix.proximabox.widget.BrickView;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

final class ContentViewHolder extends RecyclerView.ViewHolder implements Bindable {

    @IntDef({ContentViewHolder.STYLE_SQUARE, ContentViewHolder.STYLE_RECTANGLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {}
    public static final int STYLE_SQUARE   = 0;
    public static final int STYLE_RECTANGLE = 1;

    private final BrickView mView;
    @Nullable
    private OnHolderClickListener<ContentViewHolder> mClickListener;

    public ContentViewHolder(@NonNull ViewGroup parent, @Style int style) {
        // The view is built in a static helper because the superclass constructor needs it before
        // any instance field exists.
        super(createView(parent, style));
        mView = (BrickView) itemView;
        // The click handler is attached once and reads mClickListener only when tapped, so
        // rebinding just replaces that field.
        itemView.setOnClickListener(v -> {
            if (mClickListener != null) mClickListener.onHolderClick(this);
        });
    }

    public void bind(@NonNull ContentCollectionItem item, @NonNull OnHolderClickListener<ContentViewHolder> clickListener) {
        mClickListener = clickListener;
        mView.setTitleText(item.getTitle());
        mView.setSubtitleText(item.getSubtitle());
        Uri logoUri = item.getLogo();
        // A null logo passes resource id 0 instead of keeping the previous row's image. A local
        // resource Uri is turned into its resource id. Any other Uri is handed over as a string.
        if (logoUri == null) {
            mView.setLogoImageResource(0);
        } else if (UriUtils.isLocalResourceUri(logoUri)) {
            int logo = UriUtils.getResourceId(logoUri);
            mView.setLogoImageResource(logo);
        } else {
            mView.setLogoImage(logoUri.toString());
        }
    }

    @Override
    public void unbind() {
        // Resets the view's scale and drops the listener, so a recycled holder does not carry a
        // changed scale and does not report taps for a row it no longer shows.
        mView.resetScale();
        mClickListener = null;
    }

    private static View createView(ViewGroup parent, @Style int style) {
        Context context = parent.getContext();
        BrickView brickView = new BrickView(context);
        // Style values do not equal BrickView mode values: square sets mode 1 and rectangle sets
        // mode 0. Any other style throws AssertionError.
        switch (style) {
            case STYLE_SQUARE: {
                brickView.setMode(1);
                break;
            }
            case STYLE_RECTANGLE: {
                brickView.setMode(0);
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
        // The height is read only after setMode and fixed in the layout params, while the width
        // wraps the content.
        int viewHeight = brickView.getMaxHeight();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
        brickView.setLayoutParams(layoutParams);
        brickView.setLogoBackgroundResource(R.drawable.brick_logo_background);
        return brickView;
    }
}
