/*
 * Maps a JSON reply about a transaction into a numeric status, an optional error and a nested
 * subscription with a timeout and a status. getData and getTimeoutMs each walk the same resp →
 * subscription path and substitute a fallback when either level is absent. So callers get
 * Status.ERROR and a zero timeout instead of a null dereference.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import ru.vellanix.proximabox.model.response.Response;

public final class TransactionStatusResponse implements Serializable, Response<TransactionStatusResponse.Status> {

    private int status;

    /**
     * Gson fills this field from either the "error" or the "err" key.
     */
    @SerializedName(value = "error", alternate = {"err"})
    private Error err;

    private SubscriptionHolder resp;

    @Override
    public Status getData() {
        Subscription subscription = resp == null ? null : resp.getSubscription();
        // A missing holder or subscription is reported as ERROR, so callers cannot tell it apart
        // from a server-sent error status.
        return (subscription == null)? Status.ERROR : subscription.getStatus();
    }

    public long getTimeoutMs() {
        Subscription subscription = resp == null ? null : resp.getSubscription();
        // The subscription timeout is in seconds: a timeout of 30 gives 30000 milliseconds.
        return (subscription == null)? 0 : TimeUnit.SECONDS.toMillis(subscription.getTimeout());
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return err;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    private static final class SubscriptionHolder implements Serializable {

        private Subscription subscription;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    private static final class Subscription implements Serializable {

        private long timeout;
        private Status status;
    }

    public enum Status {

        /**
         * The lowercase wire strings map onto these constants.
         */
        @SerializedName("init")
        INIT,

        @SerializedName("success")
        SUCCESS,

        @SerializedName("error")
        ERROR
    }
}
