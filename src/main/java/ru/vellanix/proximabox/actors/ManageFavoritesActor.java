/*
 * Adds or removes the parameters' id in the server favorites through an asynchronous RoboSpice
 * request, choosing the request by the flag set at construction. On an OK response it publishes a
 * status through setValue from the status bridge, together with a Bundle listing the affected ids.
 * A failure or a non-OK response shows a toast instead. The listener captures the id and the
 * context, so the context must still be usable when the response arrives.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.AddToFavoriteRequest;
import ru.vellanix.proximabox.network.requests.RemoveFromFavoriteRequest;
import ru.vellanix.proximabox.utility.Common;

final public class ManageFavoritesActor extends Actor {

    /**
     * Bundle key for the ids list that accompanies STATUS_ADDED or STATUS_REMOVED.
     */
    public static final String EXTRA_IDS = "ids";
    public static final String STATUS_ADDED = "added";
    public static final String STATUS_REMOVED = "removed";

    private final boolean mAddition;

    ManageFavoritesActor(Parameters params, boolean addition) {
        super(params);
        mAddition = addition;
    }

    @Override
    public void execute(final Context context) {
        // Read once here so the listener reports the same id the request was sent with.
        final String id = getId();
        RequestListener<SimpleResponse> listener = new RequestListener<SimpleResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(SimpleResponse response) {
                if (response.isOk()) {
                    // Common.toArray is applied to a one-element array holding "favorites", and
                    // its result is merged with the id below.
                    String[] favorites = Common.toArray(new String[]{"favorites"});

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(EXTRA_IDS, toArrayList(id, favorites));
                    // Observers of this actor's status see added or removed according to
                    // mAddition.
                    setValue(mAddition ? STATUS_ADDED : STATUS_REMOVED, bundle);
                } else {
                    Toast.makeText(context, response.what(), Toast.LENGTH_LONG).show();
                }
            }
        };

        final SpiceManager spiceManager = ApiRetrofitSpiceService.getSpiceManager(context);
        if (mAddition) {
            spiceManager.execute(new AddToFavoriteRequest(id), listener);
        } else {
            spiceManager.execute(new RemoveFromFavoriteRequest(id), listener);
        }
    }

    /**
     * Merges the id into the array's values without duplicates. Example: id "42" with
     * ["favorites"] gives a two-element list in unspecified HashSet order, and an empty array
     * gives just ["42"].
     */
    private static ArrayList<String> toArrayList(String id, String[] array) {
        Set<String> data;
        if (array.length > 0) {
            data = new HashSet<>();
            Collections.addAll(data, array);
            data.add(id);
        } else {
            data = Collections.singleton(id);
        }

        return new ArrayList<>(data);
    }

}
