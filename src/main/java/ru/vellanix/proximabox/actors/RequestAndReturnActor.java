/*
 * Posts the actor's parameters to the server as an action request. When the response arrives, the
 * returned action is turned into a new actor and run in the same context; on failure a short error
 * toast is shown instead. The context is held weakly, so if it has been collected before the reply
 * comes back, neither the toast nor the follow-up actor runs.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.GetActionViaPostRequest;

public final class RequestAndReturnActor extends Actor {
    public RequestAndReturnActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        GetActionViaPostRequest serviceRequest = new GetActionViaPostRequest(getParameters());
        ApiRetrofitSpiceService.getSpiceManager(context)
                .execute(serviceRequest, makeRequestListener(new WeakReference<>(context)));
    }

    /**
     * The weak reference keeps a pending request from holding the screen in memory.
     */
    private RequestListener<Action> makeRequestListener(WeakReference<Context> contextWeakReference) {
        return new RequestListener<Action>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    Toast.makeText(context, R.string.request_and_return_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestSuccess(Action action) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    // The factory chooses the actor for whatever action name the server returned.
                    Actor actor = ActorFactory.createActor(action);
                    actor.execute(context);
                }
            }
        };
    }

}
