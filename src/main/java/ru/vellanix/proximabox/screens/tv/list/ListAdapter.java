/*
 * Adapts ListItem rows to RecyclerView holders and reports clicks and focus changes back as items.
 * getItemViewType encodes each row's ItemType as an int, onCreateViewHolder decodes it to pick a
 * holder class, and onBindViewHolder casts both item and holder by that same type, so the two
 * switches must stay in step with ItemType. Holders call back with themselves, and the adapter
 * resolves their current position to an item before notifying the registered listeners, which may
 * be null.
 */
package ru.vellanix.proximabox.screens.tv.list;

import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.screens.tv.list.entity.IconifiedItem;
import ru.vellanix.proximabox.screens.tv.list.entity.ItemType;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.screens.tv.list.entity.ProgramItem;
import ru.vellanix.proximabox.screens.tv.list.entity.RegularItem;
import ru.vellanix.proximabox.screens.tv.list.viewholder.IconifiedItemViewHolder;
import ru.vellanix.proximabox.screens.tv.list.viewholder.ProgramItemViewHolder;
import ru.vellanix.proximabox.screens.tv.list.viewholder.ProgressItemViewHolder;
import ru.vellanix.proximabox.screens.tv.list.viewholder.RegularItemViewHolder;
import ru.vellanix.proximabox.widget.interfaces.Bindable;
import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

public final class ListAdapter extends SimpleListAdapter<ListItem, RecyclerView.ViewHolder> {

    private OnItemClickListener mItemClickListener;

    private OnItemFocususChangeListner mItemFocusListener;

    public void setItemClickListener(OnItemClickListener listener) {

        mItemClickListener = listener;
    }

    public void setItemFocusListener(OnItemFocususChangeListner listener) {

        mItemFocusListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, so it is an ordinal produced by ItemType.toInt.
        switch (ItemType.fromInt(viewType)) {
            case REGULAR: {

                return new RegularItemViewHolder(parent);
            }
            case ICONIFIED: {

                return new IconifiedItemViewHolder(parent);
            }
            case PROGRAM: {

                return new ProgramItemViewHolder(parent);
            }
            case PROGRESS: {

                return new ProgressItemViewHolder(parent);
            }
            default: {

                throw new AssertionError();
            }
        }
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, ListItem item, int position) {

        // The casts hold because a holder created for one view type is only bound to rows of that
        // same type.
        switch (item.getType()) {

            case REGULAR: {

                final RegularItem regularItem = (RegularItem) item;

                ((RegularItemViewHolder) holder).bind(regularItem, this::onHolderClick, this::onHolderViewFocusChanged);
                break;
            }
            case ICONIFIED: {

                final IconifiedItem iconifiedItem = (IconifiedItem) item;

                ((IconifiedItemViewHolder) holder).bind(iconifiedItem, this::onHolderClick, this::onHolderViewFocusChanged);
                break;
            }
            case PROGRAM: {

                final ProgramItem programItem = (ProgramItem) item;

                ((ProgramItemViewHolder) holder).bind(programItem, this::onHolderClick, this::onHolderViewFocusChanged);
                break;
            }
            // Progress rows carry nothing but an id, so their holder needs no data.
            case PROGRESS: {

                break;
            }
            default: {

                throw new AssertionError();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        super.onViewRecycled(holder);

        // A recycled view may be shown for another row, so its selection and activation states are
        // cleared, and Bindable holders drop their bindings, before reuse.
        holder.itemView.setSelected(false);
        holder.itemView.setActivated(false);

        if (holder instanceof Bindable) {

            ((Bindable) holder).unbind();
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {

        return super.onFailedToRecycleView(holder);
    }

    @Override
    public int getItemViewType(int position) {

        final ListItem item = getItem(position);
        return item.getType().toInt();
    }

    @Override
    protected boolean areItemsSame(ListItem oldItem, ListItem newItem) {

        // Rows count as the same item when their ids match, regardless of type or other fields.
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public ListItem getItem(int index) {

        return super.getItem(index);
    }

    private void onHolderClick(RecyclerView.ViewHolder holder) {

        // getAdapterPosition returns -1 while a holder is being removed or its position is
        // pending, and the range check also rejects stale positions past the end, so a late click
        // on such a holder is dropped instead of reading a wrong or missing item.
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition > -1 && adapterPosition < getItemCount()) {

            if (mItemClickListener != null) {

                mItemClickListener.onItemClick(getItem(adapterPosition));
            }
        }
    }

    private void onHolderViewFocusChanged(RecyclerView.ViewHolder holder, boolean focused) {

        // Same position guard as onHolderClick; focused is passed through unchanged for both
        // gaining and losing focus.
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition > -1 && adapterPosition < getItemCount()) {

            if (mItemFocusListener != null) {

                mItemFocusListener.onItemFocusChanged(getItem(adapterPosition), focused);
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(ListItem item);
    }

    public interface OnItemFocususChangeListner {

        void onItemFocusChanged(ListItem item, boolean focused);
    }
}
