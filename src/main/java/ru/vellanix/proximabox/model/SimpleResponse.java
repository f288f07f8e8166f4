/*
 * Minimal ok/err reply: isOk is true only for status "ok", so a missing or unknown status counts
 * as failure; what returns msg, possibly null.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SimpleResponse implements Serializable {

    private enum Status {
        @SerializedName("ok")
        OK,
        @SerializedName("err")
        FAIL
    }

    private Status status;

    private String msg;

    public boolean isOk() {
        return status == Status.OK;
    }

    public String what() {
        return msg;
    }
}
