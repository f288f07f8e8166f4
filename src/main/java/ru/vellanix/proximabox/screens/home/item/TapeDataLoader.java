/*
 * Contract for fetching a tape's main data from an initial list item, with a callback and cancel.
 */
package ru.vellanix.proximabox.screens.home.item;

import com.octo.android.robospice.request.listener.RequestListener;

import ru.vellanix.proximabox.model.Item;

public interface TapeDataLoader {
    void getMainData(Item initialListItem, RequestListener<Item> callback);
    void cancel();
}
