/*
 * Gson-mapped wrapper for an action reply. The payload is read from resp and any error object from
 * error or err, and the status is derived from that error.
 */
package ru.vellanix.proximabox.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.vellanix.proximabox.model.Action;

public final class ActionResponse implements Serializable, Response<Action> {
    /**
     * This field has no annotation, so its JSON key comes from the field name, and under the
     * LOWER_CASE_WITH_UNDERSCORES policy that key stays resp.
     */
    private Action resp;

    @SerializedName(value = "error", alternate = "err")
    private ru.vellanix.proximabox.model.Error err;

    @Override
    public Action getData() {
        return resp;
    }

    @Override
    public int getStatus() {
        return ru.vellanix.proximabox.model.Error.getStatus(err);
    }

    @Override
    public ru.vellanix.proximabox.model.Error getError() {
        return err;
    }
}
