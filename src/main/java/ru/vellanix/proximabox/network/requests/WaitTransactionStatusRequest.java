/*
 * Polls the transaction status endpoint until the transaction leaves INIT or the server gives no
 * positive wait, then returns the last response. Any error reported in a response is thrown at
 * once, and no retry policy applies.
 */
package ru.vellanix.proximabox.network.requests;

import android.os.SystemClock;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.TransactionStatusResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public final class WaitTransactionStatusRequest extends RetrofitSpiceRequest<TransactionStatusResponse, IServerApi2> {

    private final String mTransactionId;

    public WaitTransactionStatusRequest(long transactionId) {
        super(TransactionStatusResponse.class, IServerApi2.class);
        this.setRetryPolicy(new NoRetryPolicy());
        // The id is sent as its decimal string.
        mTransactionId = String.valueOf(transactionId);
    }

    @Override
    public TransactionStatusResponse loadDataFromNetwork() throws Exception {
        TransactionStatusResponse response;
        while(true) {
            response = this.execute(getService().transactionStatus(mTransactionId, RequestDataManager.getUnmodifiableBillingQueryMap()));
            final Exception ex = RequestUtility.getExceptionIfExist(response);
            if(ex != null) {
                throw ex;
            }
            final long timeoutMs = response.getTimeoutMs();
            // For example, INIT with timeoutMs 1500 sleeps 1.5 s and asks again, while INIT with
            // timeoutMs 0 ends the loop and returns that INIT response. Nothing caps the number of
            // polls.
            if(response.getData() == TransactionStatusResponse.Status.INIT && timeoutMs > 0) {
                // poll again after the server-suggested timeout
                SystemClock.sleep(timeoutMs);
            }
            else {
                break;
            }
        }
        return response;
    }
}
