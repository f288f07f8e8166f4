/*
 * Wraps the reply listing payment methods for replenishment; getData reaches the products array
 * nested under resp.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.vellanix.proximabox.model.response.Response;
import ru.vellanix.proximabox.utility.Common;

public final class ReplenishResponse implements Serializable, Response<PaymentMethod[]> {
    private int status;

    private ReplenishMethodHolder resp;

    /**
     * Gson fills this field from either the "error" or the "err" key.
     */
    @SerializedName(value = "error", alternate = {"err"})
    private Error error;

    public static final class ReplenishMethodHolder implements Serializable {
        private PaymentMethod[] products;

        public PaymentMethod[] getProducts() {
            if (products == null) {
                products = Common.toArray(new PaymentMethod[0]);
            }
            return products;
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public PaymentMethod[] getData() {
        // The holder is created once and stored, so a missing resp is not dereferenced and later
        // calls reuse the same holder.
        if (resp == null) {
            resp = new ReplenishMethodHolder();
        }
        return resp.getProducts();
    }

    @Override
    public Error getError() {
        return error;
    }
}
