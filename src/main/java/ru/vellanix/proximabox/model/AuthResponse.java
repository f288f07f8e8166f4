/*
 * Wraps an authentication reply, which holds the returned item, a status and an error that may
 * arrive under either the error or the err key.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.vellanix.proximabox.model.response.Response;

public final class AuthResponse implements Serializable, Response<AuthItem> {
    private AuthItem resp;
    private Integer status;
    @SerializedName(value = "error", alternate = "err")
    private Error error;

    @Override
    public AuthItem getData() {
        return resp;
    }

    @Override
    public int getStatus() {
        // When no status was sent, the status is derived from the error.
        return status == null ? Error.getStatus(error) : status;
    }

    @Override
    public Error getError() {
        return error;
    }
}
