package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.response.ActionResponse;
import ru.vellanix.proximabox.network.IServerApi2;

/**
 * Asks the server which action answers an event, e.g. "powerup" or a typed channel number.
 */
public final class GetActionRequest extends RetrofitSpiceRequest<Action, IServerApi2> {

    private final String mEvent;

    public GetActionRequest(String event) {
        super(Action.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
        mEvent = event;
    }

    @Override
    public Action loadDataFromNetwork() throws Exception {
        final ActionResponse response =
                execute(getService().action(mEvent, RequestDataManager.getUnmodifiableCommonQueryMap()));
        // A null response or an error status is thrown. The action itself is not checked.
        final Exception e = RequestUtility.getExceptionIfExist(response);
        if (e == null) {
            return response.getData();
        } else {
            throw e;
        }
    }
}
