/*
 * Shows AbstractCollectionItem rows in a RecyclerView through SimpleListAdapter. getItemViewType
 * turns each item's ItemType into an int, and onCreateViewHolder maps that int back to build a
 * ContentViewHolder or a ProgressViewHolder. onBindViewHolder fills content rows and leaves
 * progress rows untouched. A tap travels from the holder to onHolderClick, which looks up the item
 * at the holder's current position and hands it to the listener. Recycled holders that implement
 * Bindable are unbound so they drop their row's callback.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

public class AbstractCollectionListAdapter extends SimpleListAdapter<AbstractCollectionItem, RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void itemClick(AbstractCollectionItem item);
    }

    @IntDef({ContentViewHolder.STYLE_SQUARE, ContentViewHolder.STYLE_RECTANGLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewStyle {}
    /**
     * ContentViewHolder is package-private, so these public aliases let callers outside the
     * package name a style.
     */
    public static final int STYLE_SQUARE   = ContentViewHolder.STYLE_SQUARE;
    public static final int STYLE_RECTANGLE = ContentViewHolder.STYLE_RECTANGLE;

    @ViewStyle
    private int mViewHolderStyle;

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public AbstractCollectionListAdapter(@ViewStyle int viewStyle) {
        this(viewStyle, false);
    }

    public AbstractCollectionListAdapter(@ViewStyle int viewStyle, boolean hasStableIds) {
        super(hasStableIds);
        // The style is checked once at construction. Any value other than the two constants, for
        // example 2, throws AssertionError here rather than later when a holder is created.
        switch (viewStyle) {
            case STYLE_SQUARE: {
                mViewHolderStyle = STYLE_SQUARE;
                break;
            }
            case STYLE_RECTANGLE: {
                mViewHolderStyle = STYLE_RECTANGLE;
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the ordinal produced by getItemViewType. For example, 1 maps back to
        // PROGRESS.
        ItemType t = ItemType.fromInt(viewType);
        switch (t) {
            case CONTENT: {
                return new ContentViewHolder(parent, mViewHolderStyle);
            }
            case PROGRESS: {
                return new ProgressViewHolder(parent);
            }
            default: {
                throw new AssertionError();
            }
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull AbstractCollectionItem item, int position) {
        switch (item.getItemType()) {
            case CONTENT: {
                // The cast holds because only ContentCollectionItem passes CONTENT to the base
                // constructor. The holder is a ContentViewHolder because its view type came from
                // this same item type.
                ContentCollectionItem content = (ContentCollectionItem) item;
                ((ContentViewHolder) holder).bind(content, this::onHolderClick);
                break;
            }
            // A progress row has nothing to bind; its inflated layout is shown as is.
            case PROGRESS: {
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // ProgressViewHolder does not implement Bindable, so only content holders are unbound
        // here.
        if (holder instanceof Bindable) ((Bindable) holder).unbind();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType().toInt();
    }

    @Override
    protected boolean areItemsSame(@NonNull AbstractCollectionItem oldItem, @NonNull AbstractCollectionItem newItem) {
        // Rows count as the same entry whenever their ids match, even if the title, logo or order
        // value differ.
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    @NonNull
    @Override
    public AbstractCollectionItem getItem(int position) {
        return super.getItem(position);
    }

    private void onHolderClick(@NonNull ContentViewHolder holder) {
        // A holder whose position is pending or that has been removed reports -1. The range check
        // also rejects a position that is no longer below the current item count, so a late tap
        // never reads the wrong row.
        int position = holder.getAdapterPosition();
        if (mItemClickListener != null && position > -1 && position < getItemCount()) {
            mItemClickListener.itemClick(getItem(position));
        }
    }
}
