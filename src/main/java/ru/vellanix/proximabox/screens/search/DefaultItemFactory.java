/*
 * Turns model items into list rows whose title carries the item's count in brackets.
 */
package ru.vellanix.proximabox.screens.search;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.Item;

final class DefaultItemFactory implements SearchContract.ItemFactory {

    private static final String ITEMS_COUNT_SUFFIX_START = " [ ";
    private static final String ITEMS_COUNT_SUFFIX_END = " ]";

    @Override
    public List<ListItem> createItems(List<Item> allItems) {
        List<ListItem> result = new ArrayList<>(allItems.size());

        for (Item item : allItems) {
            // For example, title "Books" with count 12 becomes "Books [ 12 ]".
            String title = item.getTitle() + ITEMS_COUNT_SUFFIX_START + item.getItemsCount() + ITEMS_COUNT_SUFFIX_END;
            result.add(new ListItem(item.getId(), title));
        }

        return result;
    }
}
