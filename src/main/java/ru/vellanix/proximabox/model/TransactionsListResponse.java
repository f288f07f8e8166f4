/*
 * Maps a JSON reply carrying a status code, an optional error and a holder with a transaction
 * array. getData fills in an empty holder when resp is absent. The holder fills a missing array
 * from Common.toArray, so callers skip null checks at both levels.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.vellanix.proximabox.model.response.Response;
import ru.vellanix.proximabox.utility.Common;

public final class TransactionsListResponse implements Serializable, Response<Transaction[]> {

    private int status;

    @SerializedName(value = "error", alternate = {"err"})
    private Error error;

    private TransactionsListHolder resp;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public Transaction[] getData() {
        // Creating the holder here means a reply without "resp" still returns the holder's
        // fallback array rather than throwing.
        if (resp == null) {
            resp = new TransactionsListHolder();
        }
        return resp.getTransactions();
    }

    public static final class TransactionsListHolder implements Serializable {

        /**
         * The array is read from the JSON key "subscriptions", even though the getter calls its
         * contents transactions.
         */
        private Transaction[] subscriptions;

        public Transaction[] getTransactions() {
            if (subscriptions == null) {
                subscriptions = Common.toArray(new Transaction[0]);
            }
            return subscriptions;
        }
    }
}
