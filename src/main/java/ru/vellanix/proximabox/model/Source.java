/*
 * Media source with a type and URL, returned as parsed, so either may be null, for example with an
 * unknown type string.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Source implements Serializable {

    public enum Type {
        @SerializedName("videomore")
        VIDEOMORE,
        @SerializedName("webcaster")
        WEBCASTER
    }

    private Type type;
    private String url;

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
