/*
 * HTTP request method whose JSON form is lowercase "post" or "get" under Gson.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum Method implements Serializable {
    @SerializedName("post") POST,
    @SerializedName("get") GET
}
