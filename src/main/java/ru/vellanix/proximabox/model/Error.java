/*
 * Error payload from the server with a message and a numeric code, each readable under two JSON
 * keys. toString prefers "code msg" and falls back to a fixed text for known HTTP codes. getStatus
 * turns a possibly null error into a status, treating no error as 200.
 */
package ru.vellanix.proximabox.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Error implements Serializable {

    public static final int CODE_DEFAULT = 0;
    public static final int CODE_HTTP_OK = 200;
    public static final int CODE_HTTP_RESET_CONTENT = 205;
    public static final int CODE_HTTP_ACCESS_DENIED = 401;
    public static final int CODE_HTTP_FORBIDDEN = 403;
    public static final int CODE_HTTP_NOT_FOUND = 404;
    public static final int CODE_HTTP_INTERNAL_SERVER_ERROR = 500;

    @SerializedName(value = "msg", alternate = "error_msg")
    private String msg;

    @SerializedName(value = "code", alternate = "error_code")
    private int code;

    public String what() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Example: code 404 with an empty msg gives "404 Not Found"; code 404 with msg "gone"
        // gives "404 gone".
        if (TextUtils.isEmpty(msg)) {
            return getMessageByCode(code);
        }

        return code + " " + msg;
    }

    public static int getStatus(Error error) {
        return error == null ? CODE_HTTP_OK : error.getCode();
    }

    private static String getMessageByCode(int code) {
        switch (code) {
            // Code 0, the int default when the JSON has no code, reads as "200 Ok"; an unlisted
            // code such as 418 prints as the bare number "418".
            case CODE_DEFAULT:
            case CODE_HTTP_OK: return "200 Ok";
            case CODE_HTTP_RESET_CONTENT: return "205 Reset Content";
            case CODE_HTTP_ACCESS_DENIED: return "401 Access Denied";
            case CODE_HTTP_FORBIDDEN: return "403 Forbidden";
            case CODE_HTTP_NOT_FOUND: return "404 Not Found";
            case CODE_HTTP_INTERNAL_SERVER_ERROR: return "500 Internal Server Error";
            default: return String.valueOf(code);
        }
    }
}
