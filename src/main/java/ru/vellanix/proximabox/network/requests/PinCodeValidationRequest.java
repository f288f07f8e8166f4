/*
 * Sends a PIN code to the validation endpoint together with the billing query entries and maps the
 * outcome. An OK status returns the response, a structured error becomes an ApiException, and
 * anything else becomes an ApiActionException carrying the server's message.
 */
package ru.vellanix.proximabox.network.requests;

import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.response.CompletableOperationResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.network.exceptions.ApiException;

public final class PinCodeValidationRequest
        extends RetrofitSpiceRequest<CompletableOperationResponse, IServerApi2> {

    private final String mPinCode;

    public PinCodeValidationRequest(String pinCode) {
        super(CompletableOperationResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());

        mPinCode = pinCode;
    }

    @Override
    public CompletableOperationResponse loadDataFromNetwork() throws Exception {
        // A new HashMap is filled from the billing map, so this call gets its own map instead of
        // the shared one.
        final Map<String, String> queryMap = new HashMap<>();
        queryMap.putAll(RequestDataManager.getUnmodifiableBillingQueryMap());

        final CompletableOperationResponse r =
                execute(getService().pinValidation(mPinCode, queryMap));
        // Only Status.OK counts as success. err is checked before the plain message, so a response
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
