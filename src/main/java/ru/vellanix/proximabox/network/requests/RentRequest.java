/*
 * Calls the rent endpoint with a transaction type id, a content id and a new map of the billing
 * query entries. The reply is mapped like the other completable operations: OK returns it, a
 * structured err throws ApiException, and otherwise an ApiActionException carries the error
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

public final class RentRequest extends RetrofitSpiceRequest<CompletableOperationResponse, IServerApi2> {

    private final String mTransactionTypeId;
    private final String mContentId;

    public RentRequest(String transactionTypeId, String contentId) {
        super(CompletableOperationResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());

        mTransactionTypeId = transactionTypeId;
        mContentId = contentId;
    }

    @Override
    public CompletableOperationResponse loadDataFromNetwork() throws Exception {
        final Map<String, String> queryMap = new HashMap<>();
        queryMap.putAll(RequestDataManager.getUnmodifiableBillingQueryMap());

        final CompletableOperationResponse r =
                execute(getService().rent(mTransactionTypeId, mContentId, queryMap));
        // Callers receive a response only for status OK. Every rejected rent reaches them as a
        // thrown exception.
        if (r.getStatus() == CompletableOperationResponse.Status.OK) {
            return r;
        } else if (r.getErr() != null) {
            throw new ApiException(r.getErr(), null);
        } else {
            throw new ApiActionException(r.getErrorMessage());
        }
    }
}
