/*
 * Turns transaction types into rent list rows, one per type in the same order, and maps a row back
 * to its type id, which is the id the row was built with.
 */
package ru.vellanix.proximabox.screens.rent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.TransactionType;

final class DefaultItemFactory implements RentContract.ItemFactory {

    @Override
    public List<ListItem> createItems(final List<TransactionType> transactionTypes) {
        List<ListItem> items = new ArrayList<>();
        for (TransactionType type : transactionTypes) {
            items.add(createItem(type));
        }
        return items;
    }

    @Override
    public String getTransactionTypeId(final ListItem item) {
        return item.getId();
    }

    private static ListItem createItem(final TransactionType type) {
        String id = type.getId();
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the plain
        // title.
        String title = TextUtils.isEmpty(type.getButtonTitle()) ? type.getTitle() : type.getButtonTitle();
        return new ListItem(id, title);
    }
}
