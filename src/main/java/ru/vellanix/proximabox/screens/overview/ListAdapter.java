/*
 * Shows ListItem rows in a RecyclerView with two row kinds. Content rows get a
 * ContentItemViewHolder bound to their data and a click callback. Progress rows get a
 * ProgressItemViewHolder and bind nothing. getItemViewType and onCreateViewHolder share the
 * ItemType int mapping, so each row's type picks its holder class. A click goes from the holder
 * through onHolderClick, which checks the position, to the single OnItemClickListener.
 */
package ru.vellanix.proximabox.screens.overview;

import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.screens.overview.entity.ContentItem;
import ru.vellanix.proximabox.screens.overview.entity.ItemType;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;
import ru.vellanix.proximabox.screens.overview.viewholder.ContentItemViewHolder;
import ru.vellanix.proximabox.screens.overview.viewholder.ProgressItemViewHolder;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

public final class ListAdapter extends SimpleListAdapter<ListItem, RecyclerView.ViewHolder> {

    /**
     * This is null until setItemClickListener is called, and again after the activity clears it.
     * Clicks in those periods are dropped.
     */
    private OnItemClickListener mItemClickListener;

    public ListAdapter() {
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType comes from getItemViewType, which encodes the row's ItemType with toInt.
        // fromInt reverses it.
        ItemType type = ItemType.fromInt(viewType);
        switch (type) {
            case CONTENT:
                viewHolder = new ContentItemViewHolder(parent);
                break;
            case PROGRESS:
                viewHolder = new ProgressItemViewHolder(parent);
                break;
            default:
                throw new AssertionError();
        }
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, ListItem item, int position) {
        switch (item.getType()) {
            case CONTENT: {
                // Only CONTENT rows are ContentItems, so this cast depends on the type match
                // above. The holder is a ContentItemViewHolder because onCreateViewHolder paired
                // the same type with it.
                ContentItem contentItem = (ContentItem) item;
                ((ContentItemViewHolder) holder).bind(contentItem, this::onHolderClick);
                break;
            }
            case PROGRESS:
                break;
            default:
                throw new AssertionError();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled holder may have been focused or selected. Clearing that here keeps the state
        // from showing on the next row it binds.
        holder.itemView.setSelected(false);
        if (holder instanceof Bindable) {
            ((Bindable) holder).unbind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().toInt();
    }

    @Override
    protected boolean areItemsSame(ListItem first, ListItem second) {
        // Two rows count as the same item when their ids are equal. Title, image and index play no
        // part. A null id on both sides also counts as equal.
        return ObjectsCompat.equals(first.getId(), second.getId());
    }

    @Override
    public ListItem getItem(int position) {
        return super.getItem(position);
    }

    private void onHolderClick(RecyclerView.ViewHolder holder) {
        // getAdapterPosition gives -1 while the holder is detached or an update is pending. The
        // range check skips such clicks instead of reading a wrong row.
        int index = holder.getAdapterPosition();
        if (index > -1 && index < getItemCount() && mItemClickListener != null) {
            mItemClickListener.onItemClick(getItem(index));
        }
    }

    public interface OnItemClickListener {

        void onItemClick(ListItem item);
    }
}
