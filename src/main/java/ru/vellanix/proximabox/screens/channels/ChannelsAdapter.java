/*
 * Holds the channel items for the channels grid and creates a fixed-size ChannelView for each
 * position. The activity replaces the whole list at once, looks items up by position for clicks
 * and by id for preselection, and observes its change notifications.
 */
package ru.vellanix.proximabox.screens.channels;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.Utility;

final class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Item> mData = new ArrayList<>();
    /**
     * Numbers are shown by default; toggling this rebinds every view.
     */
    private boolean mNumbersEnabled = true;

    /**
     * Replaces the whole list; channels must not be null, since its length is read directly.
     * notifyDataSetChanged reaches the activity's observer.
     */
    public void setChannels(Item[] channels) {
        mData.clear();
        mData.ensureCapacity(channels.length);
        Collections.addAll(mData, channels);
        notifyDataSetChanged();
    }

    public void setNumbersEnabled(boolean enabled) {
        // Only notifies on a real change, so repeated calls with the same value cost nothing.
        if (mNumbersEnabled != enabled) {
            mNumbersEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public Item getItemAt(int position) {
        return mData.get(position);
    }

    /**
     * Linear scan returning the first index whose item id equals channelId, or -1 when none does.
     */
    public int getPosition(String channelId) {
        for (int i = 0, count = mData.size(); i < count; i++) {
            if (Utility.equalsObjects(mData.get(i).getId(), channelId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ChannelView view = new ChannelView(parent.getContext());
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Each cell gets the same fixed width and height from dimensions, which matches the grid's
        // setHasFixedSize.
        final int width = (int) parent.getResources().getDimension(R.dimen.channels_list_item_width);
        final int height = (int) parent.getResources().getDimension(R.dimen.channels_list_item_height);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelView view = (ChannelView) holder.itemView;
        view.bind(mData.get(position), mNumbersEnabled);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

}
