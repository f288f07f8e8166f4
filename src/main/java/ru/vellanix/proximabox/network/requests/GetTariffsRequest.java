/*
 * Loads the tariff list from the tariffs endpoint with the shared billing query map. A null
 * response, or an error code other than the default or HTTP OK values, is turned into an exception
 * by RequestUtility and thrown instead of returning data.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Tariff;
import ru.vellanix.proximabox.model.TariffResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public final class GetTariffsRequest extends RetrofitSpiceRequest<Tariff[], IServerApi2> {

    public GetTariffsRequest() {
        super(Tariff[].class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
    }

    @Override
    public Tariff[] loadDataFromNetwork() throws Exception {
        final TariffResponse response = execute(getService().tariffs(RequestDataManager.getUnmodifiableBillingQueryMap()));
        final Exception e = RequestUtility.getExceptionIfExist(response);
        if (e == null) {
            return response.getData();
        } else {
            throw e;
        }
    }
}
