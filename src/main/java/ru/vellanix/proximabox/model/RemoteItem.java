/*
 * Deserialized message whose event field says what kind it is; the other fields are set only for
 * the events that carry them. The getters replace missing values with defaults (UNDEFINED, empty
 * strings, an empty map, "server" as sender, a new RemoteParameters), so callers can read any
 * field without null checks. The one exception is getCb, which returns cb as parsed and may give
 * null.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class RemoteItem implements Serializable {
    public enum ResponseEvent {
        @SerializedName("pong")
        PONG,
        @SerializedName("get_code_res")
        CODE,
        @SerializedName("list_res")
        DEVICES_LIST,
        @SerializedName("dettach")
        DEVICE_DETACHED,
        @SerializedName("attach")
        DEVICE_ATTACHED,
        @SerializedName("ping")
        PING,
        @SerializedName("activ")
        DEVICE_ONLINE,
        @SerializedName("unactiv")
        DEVICE_OFFLINE,
        @SerializedName("error")
        ERROR,
        @SerializedName("watch")
        WATCH,
        @SerializedName("volume")
        VOLUME,
        @SerializedName("seek")
        SEEK,
        @SerializedName("play")
        PLAY,
        @SerializedName("current")
        CURRENT,
        @SerializedName("take")
        TAKE,
        /**
         * UNDEFINED has no JSON name; getEvent returns it whenever event is null, including when
         * Gson meets an event string that matches no constant.
         */
        UNDEFINED
    }
    private ResponseEvent event;
    private String id;
    private String name;
    private Map<String, Device> list;
    private String code;
    private int ttl;
    private String from;
    private String msg;
    private String cb;
    private String call;
    private RemoteParameters data;
    private int timeout;

    public ResponseEvent getEvent() {
        return event == null ? ResponseEvent.UNDEFINED : event;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getDeviceName() {
        return name == null ? "" : name;
    }

    public Map<String, Device> getDevicesList() {
        // While list is null a new empty map is returned on each call, so anything put into it is
        // lost; otherwise the parsed map itself is returned.
        if(list == null)
            return new HashMap<>(0);
        else
            return list;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    /**
     * ttl is in seconds: ttl 300 gives 300000 ms, and an absent ttl gives 0.
     */
    public long getCodeLifeTimeMs() {
        return TimeUnit.SECONDS.toMillis(ttl);
    }

    public String getFrom() {
        // Both a null and an empty sender are reported as "server".
        if(from == null || from.isEmpty())
            return "server";
        else
            return from;
    }

    public String getMessage() {
        return msg == null ? "" : msg;
    }

    public String getCb() {
        return cb;
    }

    public String getCall() {
        return call == null ? "" : call;
    }

    public RemoteParameters getData() {
        // While data is null each call builds a fresh RemoteParameters, whose id reads as "" and
        // whose numbers are 0.
        return data == null ? new RemoteParameters() : data;
    }
}
