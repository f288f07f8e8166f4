/*
 * Creates a transaction for a tariff on a platform by posting both ids together with the billing
 * query map. It returns the full TransactionResponse when RequestUtility finds no error and throws
 * RequestUtility's exception otherwise.
 */
package ru.vellanix.proximabox.network.requests;

import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.TransactionResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public final class PostCreateTransactionRequest
        extends RetrofitSpiceRequest<TransactionResponse, IServerApi2> {

    private final String mPlatformId;
    private final long mTariffId;

    public PostCreateTransactionRequest(long tariffId, String platformId) {
        super(TransactionResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());

        mPlatformId = platformId;
        mTariffId = tariffId;
    }

    @Override
    public TransactionResponse loadDataFromNetwork() throws Exception {
        final Map<String, String> queryMap = new HashMap<>();
        queryMap.put("platform_id", mPlatformId);
        queryMap.put("tariff_id", String.valueOf(mTariffId));
        // Billing entries go in last, so a billing key named platform_id or tariff_id would
        // replace the values set above. The tariff id is sent as text, so 7 becomes "7".
        queryMap.putAll(RequestDataManager.getUnmodifiableBillingQueryMap());

        final TransactionResponse r = execute(getService().postCreateTransaction(queryMap));
        final Exception e = RequestUtility.getExceptionIfExist(r);
        if (e == null) {
            return r;
        } else {
            throw e;
        }
    }
}
