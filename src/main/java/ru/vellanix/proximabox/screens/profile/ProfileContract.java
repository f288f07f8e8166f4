/*
 * Defines the profile screen's view and presenter as item-collection types specialised to
 * collection rows, plus the factory that turns model items into those rows with optional progress
 * rows.
 */
package ru.vellanix.proximabox.screens.profile;

import java.util.List;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;

interface ProfileContract {

    interface View extends ItemCollectionContract.View<AbstractCollectionItem, Presenter> {
    }

    interface Presenter extends ItemCollectionContract.Presenter<AbstractCollectionItem> {
    }

    interface ItemFactory {
        List<AbstractCollectionItem> createItems(List<Item> items, boolean showHeadProgress, boolean showTailProgress);
    }
}
