/*
 * Loads the overview's items through an ItemsProvider built from the list id and context name.
 * currentItem is passed along to the base model.
 */
package ru.vellanix.proximabox.screens.overview;

import com.octo.android.robospice.SpiceManager;

import java.util.Collections;
import java.util.Map;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.screens.itemcollection.SimpleItemsModel;

final class OverviewModel extends SimpleItemsModel {

    public OverviewModel(SpiceManager spiceManager, String itemsId, String contextName, Item currentItem) {
        super(createItemsProvider(spiceManager, itemsId, contextName), currentItem);
    }

    private static ItemsProvider createItemsProvider(SpiceManager spiceManager, String id, String ctx) {
        final Map<String, String> params;
        final ItemRequest itemRequest;
        // an id containing '&' is a search query: the text follows the first '&'
        if (!id.contains("&")) {
            itemRequest = ItemRequest.createAliasList(id, ctx);
            params = null;
        } else {
            itemRequest = ItemRequest.createAliasList("search", ctx);
            params = Collections.singletonMap("text", id.substring(id.indexOf("&") + 1));
        }
        return new ItemsProvider(spiceManager, itemRequest, params);
    }
}
