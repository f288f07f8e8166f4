/*
 * Device record from the server with a name and a type; both getters replace a null field, with an
 * empty name and UNDEFINED type.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Device implements Serializable {

    private String name;

    private Type type;

    public String getName() {
        return name == null ? "" : name;
    }

    public Type getType() {
        return type != null ? type : Type.UNDEFINED;
    }

    /**
     * JSON strings map to constants through SerializedName; UNDEFINED carries none, and getType
     * returns it when the field is null.
     */
    public enum Type {
        @SerializedName("stb") STB,
        @SerializedName("smartTV") SMART_TV,
        @SerializedName("iphone") IPHONE,
        @SerializedName("ipad") IPAD,
        @SerializedName("android phone") ANDROID_PHONE,
        @SerializedName("android tab") ANDROID_TAB,
        UNDEFINED
    }
}
