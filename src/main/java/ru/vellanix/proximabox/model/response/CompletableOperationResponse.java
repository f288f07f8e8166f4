/*
 * Immutable Gson result of an operation that either succeeds or fails, holding a status token, the
 * error_msg text and an optional error object read from error or err.
 */
package ru.vellanix.proximabox.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Value;

@Value
public class CompletableOperationResponse implements Serializable {
    Status status;

    @SerializedName("error_msg")
    String errorMessage;

    @SerializedName(value = "error", alternate = "err")
    ru.vellanix.proximabox.model.Error err;

    /**
     * Maps the wire strings ok and error, and Gson turns any other status string into null.
     */
    public enum Status {
        @SerializedName("ok") OK,
        @SerializedName("error") ERROR,
    }
}
