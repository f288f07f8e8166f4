/*
 * A TapeDataLoader that fetches an item's data through RoboSpice, building a GetDataRequest from
 * an alias short-list ItemRequest with HALF_ITEM_COUNT passed for both counts. The
 * SpiceRequestReference tracks the one outstanding request, so starting a new load or calling
 * cancel stops the previous one. If no SpiceManager is available, getMainData does nothing and the
 * listener is never called.
 */
package ru.vellanix.proximabox.screens.home.item;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.utility.SpiceRequestReference;

public final class HomeTapeDataLoader2 implements TapeDataLoader {

    private static final int HALF_ITEM_COUNT = 5;
    private final SpiceManager mManager;
    private final SpiceRequestReference mReference = new SpiceRequestReference();

    public HomeTapeDataLoader2(final Context context) {
        mManager = ApiRetrofitSpiceService.getSpiceManager(context);
    }

    @Override
    public void getMainData(final Item item, final RequestListener<Item> listener) {
        mReference.cancel();

        if (mManager != null) {

            final ItemRequest itemRequest = ItemRequest.createAliasShortList(
                item.getId(),
                item.getContext(),
                HALF_ITEM_COUNT,
                HALF_ITEM_COUNT
            );

            final GetDataRequest request = new GetDataRequest(itemRequest);
            // Stored before execution so a later cancel can reach it.
            mReference.set(request);

            mManager.execute(request, listener);
        }
    }

    @Override
    public void cancel() {
        mReference.cancel();
    }


}
