package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.network.IServerApi2;

/**
 * Checks a PIN. A refused PIN is not thrown: it comes back as a response whose isOk() is false.
 */
public final class CheckPinRequest extends RetrofitSpiceRequest<SimpleResponse, IServerApi2> {

    private final String mPin;

    public CheckPinRequest(String pin) {
        super(SimpleResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
        mPin = pin;
    }

    @Override
    public SimpleResponse loadDataFromNetwork() throws Exception {
        return execute(getService().checkPin(mPin, RequestDataManager.getUnmodifiableCommonQueryMap()));
    }
}
