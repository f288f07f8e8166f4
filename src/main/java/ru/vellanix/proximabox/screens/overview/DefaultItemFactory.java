/*
 * Turns model items into adapter rows. createItems wraps each Item in a ContentItem, keeping its
 * id, order id, index, title, image and placeholder resource. It can also put a progress row
 * before the content, after it, or both. The presenter builds this factory, and the rows it
 * returns are what the overview grid shows.
 */
package ru.vellanix.proximabox.screens.overview;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.overview.entity.ContentItem;
import ru.vellanix.proximabox.screens.overview.entity.ItemType;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;
import ru.vellanix.proximabox.utility.Common;

public final class DefaultItemFactory implements OverviewContract.ItemFactory {

    /**
     * Progress rows get fixed ids, so the adapter's id-only comparison treats the head row, or the
     * tail row, as the same item across refreshes.
     */
    private static final String HEAD_PROGRESS_ITEM_ID = "head_progress_item_id";
    private static final String TAIL_PROGRESS_ITEM_ID = "tail_progress_item_id";

    private static final int NO_INDEX = -1;

    public DefaultItemFactory() {
    }

    @Override
    public List<ListItem> createItems(List<Item> items, boolean hasHeadProgress, boolean hasTailProgress) {
        // The capacity leaves room for the content rows plus the two possible progress rows. A
        // null items list fails on this line.
        List<ListItem> result = new ArrayList<>(items.size() + 2);
        if (hasHeadProgress) {
            // The head row goes first and the tail row goes last. Each has no model index, so
            // NO_INDEX is passed.
            result.add(new ListItem(HEAD_PROGRESS_ITEM_ID, null, NO_INDEX, ItemType.PROGRESS));
        }
        for (Item item : items) {
            result.add(createContentItem(item));
        }
        if (hasTailProgress) {
            result.add(new ListItem(TAIL_PROGRESS_ITEM_ID, null, NO_INDEX, ItemType.PROGRESS));
        }
        return result;
    }

    private static ContentItem createContentItem(Item item) {
        final String id = item.getId();
        final Long orderId = item.getOrderId();
        final long index = item.getItemIndex();
        final String title = item.getTitle();
        final Image image = item.getImage();
        // The placeholder resource is worked out from the whole item by Common, not from a single
        // field.
        final int placeholderRes = Common.getPlaceholderResIdFromItem(item);

        return new ContentItem(
                id,
                orderId,
                index,
                title,
                image,
                placeholderRes
        );
    }
}
