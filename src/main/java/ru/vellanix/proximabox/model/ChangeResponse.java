/*
 * Wraps a server reply to a change request for the Response interface: Gson fills the fields, and
 * getData reports the nested change flag, giving false when resp is absent.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.vellanix.proximabox.model.response.Response;

public final class ChangeResponse implements Serializable, Response<Boolean> {

    private ChangeHolder resp;

    /**
     * Gson reads the error object from either the error or the err key.
     */
    @SerializedName(value = "error", alternate = "err")
    private Error error;

    private int status;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Boolean getData() {
        return resp != null && resp.isChange();
    }

    @Override
    public Error getError() {
        return error;
    }

    @EqualsAndHashCode
    @ToString
    public static final class ChangeHolder implements Serializable {
        private boolean change;

        public boolean isChange() {
            return change;
        }
    }
}
