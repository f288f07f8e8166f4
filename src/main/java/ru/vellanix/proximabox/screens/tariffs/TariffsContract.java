/*
 * Declares the tariff list screen's roles on top of the generic item collection contract. The
 * presenter adds back handling and the view adds header texts. The item factory turns Items into
 * list entries, with optional progress items at the head and tail.
 */
package ru.vellanix.proximabox.screens.tariffs;

import java.util.List;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;

/*package*/ interface TariffsContract {

    interface Presenter extends ItemCollectionContract.Presenter<AbstractCollectionItem> {
        void onBackPressed();
    }

    interface View extends ItemCollectionContract.View<AbstractCollectionItem, Presenter> {
        void setTitle(CharSequence title);
        void setSubtitle(CharSequence subtitle);
    }

    interface ItemFactory {
        List<AbstractCollectionItem> createItems(
                List<Item> items,
                boolean showHeadProgress,
                boolean showTailProgress
        );
    }
}
