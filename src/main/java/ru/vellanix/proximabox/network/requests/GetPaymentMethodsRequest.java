/*
 * Asks the replenish endpoint for the payment methods of one tariff, sending the billing query
 * map. It returns the data when RequestUtility finds no error and throws the exception
 * RequestUtility builds otherwise.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.PaymentMethod;
import ru.vellanix.proximabox.model.ReplenishResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public final class GetPaymentMethodsRequest extends RetrofitSpiceRequest<PaymentMethod[], IServerApi2> {

    private final String mTariffId;

    public GetPaymentMethodsRequest(long id) {
        super(PaymentMethod[].class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
        // The numeric id is converted once here, so 42 becomes "42", because the endpoint takes it
        // as a string.
        mTariffId = String.valueOf(id);
    }

    @Override
    public PaymentMethod[] loadDataFromNetwork() throws Exception {
        final ReplenishResponse response =
                execute(getService().replenish(mTariffId, RequestDataManager.getUnmodifiableBillingQueryMap()));
        final Exception e = RequestUtility.getExceptionIfExist(response);
        if (e == null) {
            return response.getData();
        } else {
            throw e;
        }
    }
}
