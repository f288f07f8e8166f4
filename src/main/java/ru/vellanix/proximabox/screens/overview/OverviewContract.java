/*
 * Declares the contracts among the overview view, its presenter and the factory that turns items
 * into rows.
 */
package ru.vellanix.proximabox.screens.overview;

import java.util.List;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;

interface OverviewContract {

    interface View extends ItemCollectionContract.View<ListItem, Presenter> {

        void setTitle(CharSequence title);

        void setTotalItemsCount(int totalItemCount);
    }

    interface Presenter extends ItemCollectionContract.Presenter<ListItem> {

        void onBackPressed();
    }

    /**
     * hasHeadProgress and hasTailProgress ask for a progress row before the items or after them.
     */
    interface ItemFactory {

        List<ListItem> createItems(List<Item> items, boolean hasHeadProgress, boolean hasTailProgress);
    }
}
