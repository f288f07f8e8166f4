/*
 * Wraps a reply whose resp holds a transaction and its payment data. Unlike the list replies,
 * getData and getPaymentData return null when resp is missing rather than building an empty
 * holder.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.vellanix.proximabox.model.response.Response;

public final class TransactionResponse implements Serializable, Response<Transaction> {
    private int status;

    private TransactionHolder resp;

    /**
     * Gson fills this from either the "error" or the "err" key.
     */
    @SerializedName(value = "error", alternate = {"err"})
    private Error error;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public Transaction getData() {
        // Also null when resp is present but carries no transaction.
        return resp == null ? null : resp.getTransaction();
    }

    /**
     * Получить платежные данные или null
     */
    public PaymentData getPaymentData() {
        // Also null when resp is present but has no payment data.
        return resp == null ? null : resp.getPaymentData();
    }

    /**
     * Содержимое ответа: транзакция и платежные данные
     */
    @EqualsAndHashCode
    @ToString
    public static final class TransactionHolder implements Serializable {

        /**
         * Both holder fields are set only through deserialization, since the class has no setters
         * or constructor arguments.
         */
        private Transaction transaction;

        private PaymentData paymentData;

        public Transaction getTransaction() {
            return transaction;
        }

        public PaymentData getPaymentData() {
            return paymentData;
        }
    }
}
