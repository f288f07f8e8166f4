/*
 * Converts loaded Items into collection items for the tariff list, with an optional progress item
 * at the head and another at the tail. Each progress item carries a fixed id. Each content item
 * takes its id, order id, title, subtitle and image address from one Item.
 */
package ru.vellanix.proximabox.screens.tariffs;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.ContentCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.ProgressCollectionItem;

public final class DefaultItemFactory
        implements TariffsContract.ItemFactory {

    /**
     * Fixed ids keep the head and tail progress items distinct from each other and from content
     * items, whose ids come from the data.
     */
    private static final String HEAD_PROGRESS_ITEM_ID = "head_progress_item_id";
    private static final String TAIL_PROGRESS_ITEM_ID = "tail_progress_item_id";

    @Override
    public List<AbstractCollectionItem> createItems(
            List<Item> items,
            boolean showHeadProgress,
            boolean showTailProgress
    ) {
        // The capacity covers every item plus the two optional progress items. Example: 5 items
        // with both flags true give a list of 7, with progress items at positions 0 and 6.
        List<AbstractCollectionItem> result = new ArrayList<>(items.size() + 2);

        if (showHeadProgress) {
            result.add(new ProgressCollectionItem(HEAD_PROGRESS_ITEM_ID));
        }

        for (Item item : items) {
            result.add(createContentItem(item));
        }

        if (showTailProgress) {
            result.add(new ProgressCollectionItem(TAIL_PROGRESS_ITEM_ID));
        }

        return result;
    }


    private static AbstractCollectionItem createContentItem(Item item) {
        String id = item.getId();
        Long orderId = item.getOrderId();
        String title = item.getTitle();
        String description = item.getSubtitle();

        Image image = item.getImage();
        // A missing image, or a null or empty URL, gives a null Uri instead of a parsed empty
        // string.
        String imageUrl = image == null ? null : image.getUrl();
        Uri imageUri = TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl);

        return new ContentCollectionItem(id, orderId, title, description, imageUri);
    }
}
