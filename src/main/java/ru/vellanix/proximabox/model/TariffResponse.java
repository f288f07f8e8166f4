/*
 * Wraps the tariff list reply. getData lazily creates TariffHolder and its array and stores them,
 * so a missing resp is not dereferenced and repeated calls return the same array.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.vellanix.proximabox.model.response.Response;
import ru.vellanix.proximabox.utility.Common;

public final class TariffResponse implements Serializable, Response<Tariff[]> {

    private TariffHolder resp;

    private int status;

    /**
     * Either the "error" or the "err" key fills this field.
     */
    @SerializedName(value = "error", alternate = {"err"})
    private Error error;

    @Override
    public Tariff[] getData() {
        if (resp == null) {
            resp = new TariffHolder();
        }
        return resp.getTariffs();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    public static final class TariffHolder implements Serializable {
        private Tariff[] tariffs;

        public Tariff[] getTariffs() {
            if (tariffs == null) {
                tariffs = Common.toArray(new Tariff[0]);
            }
            return tariffs;
        }
    }
}
