/*
 * Reports one statistics event, made of a category, an action and extra values, to the statistics
 * API. The common query map is merged into the extras just before sending, and NoRetryPolicy
 * limits it to a single attempt.
 */
package ru.vellanix.proximabox.network.requests;

import java.io.IOException;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.network.IStatisticApi;
import ru.vellanix.proximabox.utility.Common;

public final class VellanixStatisticRequest extends RetrofitSpiceRequest<Object, IStatisticApi> {

    private String mCategory;
    private String mAction;
    private Map<String, Object> mMap;

    public VellanixStatisticRequest(String category, String action, Map<String, Object> map) {
        super(Object.class, IStatisticApi.class);
        setRetryPolicy(new NoRetryPolicy());

        mCategory = category;
        mAction = action;
        mMap = Common.nonNullsHashMap(map);
    }

    @Override
    public Object loadDataFromNetwork() throws IOException {
        // Common entries overwrite extras with the same key. Because the merge writes into the
        // field, the extras keep the common entries afterwards.
        mMap.putAll(RequestDataManager.getUnmodifiableCommonQueryMap());
        // The raw result is returned as an Object, with no status check.
        return execute(getService().report(mCategory, mAction, mMap));
    }
}
