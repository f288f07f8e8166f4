/*
 * Feeds Item rows to a list that appears endless. With more than three items it reports
 * Integer.MAX_VALUE rows and maps each position onto the data by remainder. LIST rows become
 * HomeTapeItemView sharing one RecycledViewPool, and other rows become HomeItemView. findActive
 * and findId return a mid-range position whose remainder matches the wanted item, so the user can
 * scroll both ways. Rows moved to the scrap heap are unbound.
 */
package ru.vellanix.proximabox.screens.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.home.item.HomeItemView;
import ru.vellanix.proximabox.screens.home.item.HomeTapeDataLoader2;
import ru.vellanix.proximabox.screens.home.item.HomeTapeItemView;
import ru.vellanix.proximabox.screens.home.item.UpdateRule;

public final class HomeListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    /**
     * Per-type cap on views kept in the shared pool.
     */
    private static final int TAPE_ITEM_RECYCLER_POOL_SIZE = 25;

    private final ArrayList<Item> mData = new ArrayList<>();
    private final RecyclerView.RecycledViewPool mPool = new RecyclerView.RecycledViewPool();
    private final UpdateRule mUpdateRule;

    public HomeListAdapter(UpdateRule updateRule) {
        // Every Item.Type ordinal gets the same limit, so tape rows of any type can draw from the
        // pool.
        for (Item.Type type : Item.Type.values()) {
            mPool.setMaxRecycledViews(type.ordinal(), TAPE_ITEM_RECYCLER_POOL_SIZE);
        }

        mUpdateRule = updateRule;
    }

    @Override
    public int getCount() {
        // Three items or fewer are shown once each, without wrapping.
        return mData.size() > 3 ? Integer.MAX_VALUE : mData.size();
    }

    @Override
    public Item getItem(int position) {
        // Wraps the position onto the data; with 5 items, position 7 gives index 2. The data must
        // be non-empty here.
        position = position % mData.size();
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return Type.values().length;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        HomeTapeDataLoader2 loader = new HomeTapeDataLoader2(parent.getContext());
        final Item data = getItem(position);
        HomeItemView view;
        // Recycled views keep the update rule set when they were created; only new views get one.
        if (convertView != null) {
            view = (HomeItemView) convertView;
        } else {
            view = makeView(parent.getContext(), Item.Type.values()[data.getType().ordinal()]);
            view.setUpdateRule(mUpdateRule);
        }

        if (view instanceof HomeTapeItemView) {
            HomeTapeItemView tapeItemView = (HomeTapeItemView) view;
            // All inner tape lists share this pool, so their item views are reused across rows.
            tapeItemView.setRecycledViewPool(mPool);
        }

        // Each call binds the item and then attaches a fresh loader.
        view.bindOnlyBounds(data);
        view.setLoader(loader);
        return view;
    }

    private static HomeItemView makeView(Context context, Item.Type type) {
        if (type == Item.Type.LIST) {
            return new HomeTapeItemView(context);
        }
        return new HomeItemView(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == Item.Type.LIST ?
                Type.LIST.ordinal() : Type.ITEM.ordinal();
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Releases the row's binding when the list recycles it.
        if (view instanceof HomeItemView) {
            ((HomeItemView) view).unbind();
        }
    }

    public int findActive() {
        if (mData == null || mData.size() == 0) {
            return -1;
        }

        int active = 0;
        for (int i = 0; i < mData.size(); i++) {
            Item item = mData.get(i);
            // The last active item wins; with none active, index 0 is used.
            if (item.isActive()) {
                active = i;
            }
        }
        // Example with 5 items: Integer.MAX_VALUE / 2 is 1073741823. Subtracting 1073741823 % 5 =
        // 3 gives 1073741820, a multiple of 5, so adding the index lands on that item mid-range.
        // With 3 items getCount is 3 and the base is 1 - 1 % 3 = 0, so the index itself is
        // returned.
        return getCount() / 2 - getCount() / 2 % mData.size() + active;
    }

    public int findId(String id) {
        if (mData == null || mData.size() == 0) {
            return -1;
        }

        int foundPos = -1;
        for (int i = 0; i < mData.size(); i++) {
            Item item = mData.get(i);
            // As in findActive, a later match overrides an earlier one.
            if (item.getId().equals(id)) {
                foundPos = i;
            }
        }

        if (foundPos == -1) {
            return foundPos;
        }

        return getCount() / 2 - getCount() / 2 % mData.size() + foundPos;
    }

    public final void setItems(Item[] items) {
        // A null array leaves the list empty; the change is announced either way.
        mData.clear();
        if (items != null) {
            mData.ensureCapacity(items.length);
            Collections.addAll(mData, items);
        }

        notifyDataSetChanged();
    }

    private enum Type {
        ITEM,
        LIST
    }
}
