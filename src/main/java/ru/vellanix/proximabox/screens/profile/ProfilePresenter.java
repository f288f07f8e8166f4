/*
 * Adapts the base item-collection presenter to collection rows. It reads ids and order ids from
 * the rows and delegates row building to the injected item factory, passing on whether head and
 * tail progress rows are wanted.
 */
package ru.vellanix.proximabox.screens.profile;

import java.util.List;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.itemcollection.AbsItemCollectionPresenter;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class ProfilePresenter extends AbsItemCollectionPresenter<AbstractCollectionItem> implements ProfileContract.Presenter {

    private final ProfileContract.ItemFactory mItemFactory;

    public ProfilePresenter(final ProfileContract.View view, final ItemCollectionContract.Model model, final PlaceholderFactory placeholderFactory, final ProfileContract.ItemFactory itemFactory) {
        super(view, model, placeholderFactory);
        mItemFactory = itemFactory;
    }

    /**
     * Progress rows return their fixed ids here as well, so the base presenter sees them like any
     * other row.
     */
    @Override
    protected String getId(final AbstractCollectionItem item) {
        return item.getId();
    }

    @Override
    protected Long getOrderId(final AbstractCollectionItem item) {
        // NO_ORDER_ID marks an item without an order id and is reported as null; any other
        // value passes through unchanged.
        return item.getOrderId() == AbstractCollectionItem.NO_ORDER_ID ? null : item.getOrderId();
    }

    @Override
    protected List<AbstractCollectionItem> createItems(final List<Item> items, final boolean showHeadProgress, final boolean showTailProgress) {
        // The injected factory decides the layout. With DefaultItemFactory and both flags false,
        // the result is just the content rows in input order.
        return mItemFactory.createItems(items, showHeadProgress, showTailProgress);
    }
}
