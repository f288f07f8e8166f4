package ru.vellanix.proximabox.utility.navigation;

import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.vellanix.proximabox.R;

/**
 * Supplies the row of colour key hints, each an icon and title pair, to a RecyclerView. bind
 * rebuilds the list from two flags and refreshes the whole view; the drawable resource id doubles
 * as the stable item id.
 */
public final class KeyDescriptionAdapter extends RecyclerView.Adapter<KeyDescriptionViewHolder> {

	private final ArrayList<Pair<Integer, Integer>> mData = new ArrayList<>();

	public KeyDescriptionAdapter() {
		// Stable ids come from getItemId, which is unique because each pair uses a different
		// drawable.
		setHasStableIds(true);
	}

	/**
	 * Order is fixed: optional red, green, optional yellow, blue, giving two to four items.
	 */
	public void bind(final boolean showChannels, final boolean showTvGuide) {
		mData.clear();
		if (showChannels) {
			mData.add(Pair.create(R.drawable.discovery_red, R.string.discovery_channels));
		}
		mData.add(Pair.create(R.drawable.discovery_green, R.string.discovery_screen_size));
		if (showTvGuide) {
			mData.add(Pair.create(R.drawable.discovery_yellow, R.string.discovery_tv_guide));
		}
		mData.add(Pair.create(R.drawable.discovery_blue, R.string.discovery_search));
		notifyDataSetChanged();
	}

	@Override
	public final int getItemViewType(final int position) {
		// Only one view type, so every holder is interchangeable.
		return 0;
	}

	@Override
	public final KeyDescriptionViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		return new KeyDescriptionViewHolder(viewGroup.getContext(), viewGroup);
	}

	@Override
	public void onBindViewHolder(final KeyDescriptionViewHolder holder, final int position) {
		final Pair<Integer, Integer> data = mData.get(position);
		holder.bind(data.first, data.second);
	}

	@Override
	public long getItemId(final int position) {
		return mData.get(position).first;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

}
