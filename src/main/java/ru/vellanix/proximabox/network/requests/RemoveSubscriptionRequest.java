/*
 * Calls the remove-subscription endpoint for the given transaction type id, sending a new map
 * filled with the billing query entries. An OK status returns the response, and a structured error
 * becomes an ApiException with no item. Otherwise an ApiActionException carries the server's error
 * message.
 */
package ru.vellanix.proximabox.network.requests;

import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.response.CompletableOperationResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.network.exceptions.ApiException;

public final class RemoveSubscriptionRequest
        extends RetrofitSpiceRequest<CompletableOperationResponse, IServerApi2> {

    private final String mTransactionTypeId;

    public RemoveSubscriptionRequest(String transactionTypeId) {
        super(CompletableOperationResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());

        mTransactionTypeId = transactionTypeId;
    }

    @Override
    public CompletableOperationResponse loadDataFromNetwork() throws Exception {
        final Map<String, String> queryMap = new HashMap<>();
        queryMap.putAll(RequestDataManager.getUnmodifiableBillingQueryMap());

        final CompletableOperationResponse r =
                execute(getService().removeSubscription(mTransactionTypeId, queryMap));
        // Only Status.OK is success. err is tested before the plain message, so a response
        // carrying both raises ApiException.
        if (r.getStatus() == CompletableOperationResponse.Status.OK) {
            return r;
        } else if (r.getErr() != null) {
            throw new ApiException(r.getErr(), null);
        } else {
            throw new ApiActionException(r.getErrorMessage());
        }
    }
}
