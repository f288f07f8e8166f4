/*
 * Server reply carrying a favourites list as strings or an error; getFavorites hides the nested
 * resp object and its possible absence from callers.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.vellanix.proximabox.utility.Common;

@EqualsAndHashCode
@ToString
public final class FavoritesResponse implements Serializable {

    private static final String[] EMPTY_ARRAY = Common.toArray(new String[0]);

    private Resp resp;

    @SerializedName(value = "error", alternate = "err")
    private Error error;

    public Error getError() {
        return error;
    }

    public String[] getFavorites() {
        // A null resp or null items yields the shared EMPTY_ARRAY, so the result is never null.
        return resp == null || resp.items == null ? EMPTY_ARRAY : resp.items;
    }

    @AllArgsConstructor
    private static class Resp {
        final String[] items;
    }
}
