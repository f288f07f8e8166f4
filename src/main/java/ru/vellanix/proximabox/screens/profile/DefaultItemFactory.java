/*
 * Turns a list of model items into the rows the collection view shows, with an optional progress
 * row before the content and another after it. Each model item becomes a content row that carries
 * its id, order id, title, subtitle and an image Uri, which is parsed from the image url when one
 * is present.
 */
package ru.vellanix.proximabox.screens.profile;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.ContentCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.ProgressCollectionItem;

public final class DefaultItemFactory implements ProfileContract.ItemFactory {

    /**
     * The head and tail progress rows get fixed ids that differ from each other, so the two rows
     * can never share an id.
     */
    private static final String HEAD_PROGRESS_ITEM_ID = "head_progress_item_id";
    private static final String TAIL_PROGRESS_ITEM_ID = "tail_progress_item_id";

    @Override
    public List<AbstractCollectionItem> createItems(final List<Item> items, final boolean showHeadProgress, final boolean showTailProgress) {
        // The capacity covers the largest possible result, which is every content row plus both
        // progress rows; for example, 10 items give a capacity of 12.
        final List<AbstractCollectionItem> dstItems = new ArrayList<>(items.size() + 2); // +2 для progress item

        if (showHeadProgress) {
            final ProgressCollectionItem item = new ProgressCollectionItem(HEAD_PROGRESS_ITEM_ID);
            dstItems.add(item);
        }

        // Content rows keep the input order. With both flags set, 3 items yield a progress row,
        // three content rows and a second progress row.
        for (final Item item : items) {
            final AbstractCollectionItem dstItem = createContentItem(item);
            dstItems.add(dstItem);
        }

        if (showTailProgress) {
            final ProgressCollectionItem item = new ProgressCollectionItem(TAIL_PROGRESS_ITEM_ID);
            dstItems.add(item);
        }

        return dstItems;
    }

    private static AbstractCollectionItem createContentItem(final Item item) {
        final String id = item.getId();
        final Long orderId = item.getOrderId();
        final String title = item.getTitle();
        final String subtitle = item.getSubtitle();
        final Image image = item.getImage();
        final String imageUrl = image == null ? null : image.getUrl();
        // A null image, a null url and an empty url all give a null Uri, so the row is then built
        // without an image.
        final Uri uri = TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl);
        return new ContentCollectionItem(id, orderId, title, subtitle, uri);
    }
}
