/*
 * Makes one call to the cs endpoint with the common query map and returns the Item it carries,
 * throwing any error the response reports. Retries are disabled.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.response.ItemResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public final class WebSocketAddressRequest extends RetrofitSpiceRequest<Item, IServerApi2> {

    public WebSocketAddressRequest() {
        super(Item.class, IServerApi2.class);
        this.setRetryPolicy(new NoRetryPolicy());
    }

    @Override
    public Item loadDataFromNetwork() throws Exception {
        final ItemResponse response = this.execute(getService().cs(RequestDataManager.getUnmodifiableCommonQueryMap()));
        final Exception ex = RequestUtility.getExceptionIfExist(response);
        if(ex != null) {
            throw ex;
        }
        // This line is reached only when RequestUtility found no error in the response.
        return response.getData();
    }
}
