/*
 * Holds stream details parsed from JSON: a geolocation check, HLS, live and Widevine sources, and
 * encrypted and paid flags. Callers decide on Widevine handling through isEncryptedByWidevine.
 */
package ru.vellanix.proximabox.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class VideomoreData implements Serializable {

    private GeoLocation geolocation;
    private String hls;
    private String live;
    private String widevine;

    /**
     * Read from the snake_case key "widevine_xml".
     */
    @SerializedName("widevine_xml")
    private String widevineXml;

    private boolean encrypted;
    private boolean paid;

    public static final class Advertisement implements Serializable {

    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class GeoLocation implements Serializable {

        private boolean allow;
        private String ip;
    }

    public boolean isEncryptedByWidevine() {
        // True only when the encrypted flag is set and widevineXml is neither null nor empty.
        return isEncrypted() && !TextUtils.isEmpty(widevineXml);
    }
}
