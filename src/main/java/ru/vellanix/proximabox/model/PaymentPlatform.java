/*
 * Lists the payment platforms; Gson reads and writes ANDROID as the JSON string "android".
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Доступные значения платформ
 */
public enum PaymentPlatform implements Serializable {
    @SerializedName("android")
    ANDROID
}
