/*
 * Sends an age restriction value together with a PIN to the server and turns any non-OK status
 * into an exception, so callers only ever receive successful responses. The request is retried
 * according to AppRetryPolicy.
 */
package ru.vellanix.proximabox.network.requests;

import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.response.CompletableOperationResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.network.exceptions.ApiException;

public final class SetAgeRestrictionRequest extends RetrofitSpiceRequest<CompletableOperationResponse, IServerApi2> {

    private final String mPinCode;
    private final String mRestrictionValue;
    
    public SetAgeRestrictionRequest(String restrictionValue, String pinCode) {
        super(CompletableOperationResponse.class, IServerApi2.class);
        
        this.setRetryPolicy(new AppRetryPolicy());

        mRestrictionValue = restrictionValue;
        mPinCode = pinCode;
    }

    @Override
    public CompletableOperationResponse loadDataFromNetwork() throws Exception {
        // The billing query is copied into a fresh mutable map before it is handed to the call.
        Map<String, String> query = new HashMap<>();
        query.putAll(RequestDataManager.getUnmodifiableBillingQueryMap());

        // The argument order is the PIN first, then the restriction value, then the query.
        final CompletableOperationResponse response = execute(getService().setAgeRestrictions(
                mPinCode,
                mRestrictionValue,
                query
                ));

        if (response.getStatus() == CompletableOperationResponse.Status.OK) {
            return response;

        } else {
            // A structured error from getErr takes priority; the plain error message is used,
            // through ApiActionException, only when that error is absent.
            if (response.getErr() != null) {
                throw new ApiException(response.getErr(), null);
            } else {
                throw new ApiActionException(response.getErrorMessage());
            }
        }
    }
}
