/*
 * Sends a reset code to the reset-PIN endpoint with a new map of the billing query entries. An OK
 * status returns the response, and a structured error is thrown as ApiException. Otherwise an
 * ApiActionException carries the server's error message.
 */
package ru.vellanix.proximabox.network.requests;

import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.response.CompletableOperationResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.network.exceptions.ApiException;

public final class ResetPinCodeRequest
        extends RetrofitSpiceRequest<CompletableOperationResponse, IServerApi2> {

    private final String mResetCode;

    public ResetPinCodeRequest(String resetCode) {
        super(CompletableOperationResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());

        mResetCode = resetCode;
    }

    @Override
    public CompletableOperationResponse loadDataFromNetwork() throws Exception {
        final Map<String, String> queryMap = new HashMap<>();
        queryMap.putAll(RequestDataManager.getUnmodifiableBillingQueryMap());

        final CompletableOperationResponse r =
                execute(getService().resetPinCode(mResetCode, queryMap));
        // Only Status.OK returns normally. err takes precedence over the plain message when both
        // are present.
        if (r.getStatus() == CompletableOperationResponse.Status.OK) {
            return r;
        } else if (r.getErr() != null) {
            throw new ApiException(r.getErr(), null);
        } else {
            throw new ApiActionException(r.getErrorMessage());
        }
    }
}
