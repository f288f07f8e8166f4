/*
 * Loads the transaction list from the transactions endpoint with the billing query map. It returns
 * the response data only when RequestUtility reports no error and throws RequestUtility's
 * exception otherwise. The request takes no arguments of its own.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Transaction;
import ru.vellanix.proximabox.model.TransactionsListResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public final class GetTransactionsRequest extends RetrofitSpiceRequest<Transaction[], IServerApi2> {

    public GetTransactionsRequest() {
        super(Transaction[].class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
    }

    @Override
    public Transaction[] loadDataFromNetwork() throws Exception {
        final TransactionsListResponse response =
                execute(getService().transactions(RequestDataManager.getUnmodifiableBillingQueryMap()));
        final Exception e = RequestUtility.getExceptionIfExist(response);
        if (e == null) {
            return response.getData();
        } else {
            throw e;
        }
    }
}
