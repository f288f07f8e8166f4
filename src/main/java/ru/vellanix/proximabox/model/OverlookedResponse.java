/*
 * Gson-parsed response that exposes an item array and an error through the Response interface,
 * taking its status from Error.getStatus applied to the error.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.vellanix.proximabox.model.response.Response;
import ru.vellanix.proximabox.utility.Common;

@ToString
@EqualsAndHashCode
public final class OverlookedResponse implements Serializable, Response<OverlookedInfo[]> {
    private OverlookedInfo[] items;
    /**
     * Filled from either the "error" or the "err" JSON key.
     */
    @SerializedName(alternate = "err", value = "error") private Error error;

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public OverlookedInfo[] getData() {
        // A missing items array is replaced by Common.toArray() and stored, so later calls return
        // that same stored array.
        if (items == null) {
            items = Common.toArray();
        }
        return items;
    }

    @Override
    public int getStatus() {
        return Error.getStatus(error);
    }
}
