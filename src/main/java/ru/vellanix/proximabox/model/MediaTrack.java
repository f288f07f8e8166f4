/*
 * Immutable-by-API description of a playable stream: a format, a URL and, for DRM playback,
 * device, licence-server, acknowledgement-server, heartbeat and portal settings. Instances are
 * made only through the nested Builder, either from scratch via builder(), from an existing track
 * via toBuilder(), or by the hls shortcut. No method changes a field after construction. equals,
 * hashCode and toString cover the same eight fields, so two tracks built with identical values
 * compare equal and hash alike.
 */
package ru.vellanix.proximabox.model;

import java.io.Serializable;

public final class MediaTrack implements Serializable {

    /**
     * Only WIDEVINE_CLASSIC counts as DRM in hasDrm; any further constant added here would be
     * treated as non-DRM.
     */
    public enum Format {
        HLS,
        WIDEVINE_CLASSIC
    }

    private Format mFormat;
    private String mUrl;
    private String mDeviceId;
    private String mDrmServerUrl;
    private String mDrmAckServerUrl;
    private String mHeartbeatUrl;
    /**
     * Left at 0 when the builder never sets it, as for tracks made by hls.
     */
    private int mHeartbeatPeriod;
    private String mPortalId;

    /**
     * Package-private so that code outside this package must go through Builder.
     */
    MediaTrack(Format format, String url, String deviceId, String drmServerUrl, String drmAckServerUrl,
            String heartbeatUrl, int heartbeatPeriod, String portalId) {
        this.mFormat = format;
        this.mUrl = url;
        this.mDeviceId = deviceId;
        this.mDrmServerUrl = drmServerUrl;
        this.mDrmAckServerUrl = drmAckServerUrl;
        this.mHeartbeatUrl = heartbeatUrl;
        this.mHeartbeatPeriod = heartbeatPeriod;
        this.mPortalId = portalId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all eight values into a fresh builder, so a caller can change one setting and build a
     * new track while this one stays as it was.
     */
    public Builder toBuilder() {
        return new Builder()
                .format(mFormat)
                .url(mUrl)
                .deviceId(mDeviceId)
                .drmServerUrl(mDrmServerUrl)
                .drmAckServerUrl(mDrmAckServerUrl)
                .heartbeatUrl(mHeartbeatUrl)
                .heartbeatPeriod(mHeartbeatPeriod)
                .portalId(mPortalId);
    }

    public Format getFormat() {
        return mFormat;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDrmServerUrl() {
        return mDrmServerUrl;
    }

    public String getDrmAckServerUrl() {
        return mDrmAckServerUrl;
    }

    public String getHeartbeatUrl() {
        return mHeartbeatUrl;
    }

    public int getHeartbeatPeriod() {
        return mHeartbeatPeriod;
    }

    public String getPortalId() {
        return mPortalId;
    }

    /**
     * True only for WIDEVINE_CLASSIC; a null format also gives false.
     */
    public boolean hasDrm() {
        return mFormat == Format.WIDEVINE_CLASSIC;
    }

    /**
     * Sets only format and URL, leaving every DRM and heartbeat string null and the period 0, so
     * hasDrm is false.
     */
    public static MediaTrack hls(String url) {
        return MediaTrack.builder()
                .format(Format.HLS)
                .url(url)
                .build();
    }

    /**
     * Null-tolerant equality: two nulls match, a null never matches a non-null, otherwise equals
     * decides.
     */
    private static boolean same(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Maps null to the fixed value 43 so that null fields still feed the hash without a
     * NullPointerException.
     */
    private static int hash(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MediaTrack)) {
            return false;
        }
        MediaTrack other = (MediaTrack) o;
        // Compares fields through their getters, with the int period compared directly; any field
        // added to the class must be added here and in hashCode together to keep them consistent.
        return same(getFormat(), other.getFormat())
                && same(getUrl(), other.getUrl())
                && same(getDeviceId(), other.getDeviceId())
                && same(getDrmServerUrl(), other.getDrmServerUrl())
                && same(getDrmAckServerUrl(), other.getDrmAckServerUrl())
                && same(getHeartbeatUrl(), other.getHeartbeatUrl())
                && getHeartbeatPeriod() == other.getHeartbeatPeriod()
                && same(getPortalId(), other.getPortalId());
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 59 and adds the next field's hash; for example a null format
        // gives 1 * 59 + 43 = 102 after the first step.
        int result = 1;
        result = result * 59 + hash(getFormat());
        result = result * 59 + hash(getUrl());
        result = result * 59 + hash(getDeviceId());
        result = result * 59 + hash(getDrmServerUrl());
        result = result * 59 + hash(getDrmAckServerUrl());
        result = result * 59 + hash(getHeartbeatUrl());
        result = result * 59 + getHeartbeatPeriod();
        result = result * 59 + hash(getPortalId());
        return result;
    }

    @Override
    public String toString() {
        return "MediaTrack(mFormat=" + mFormat + ", mUrl=" + mUrl + ", mDeviceId=" + mDeviceId + ", mDrmServerUrl="
                + mDrmServerUrl + ", mDrmAckServerUrl=" + mDrmAckServerUrl + ", mHeartbeatUrl=" + mHeartbeatUrl
                + ", mHeartbeatPeriod=" + mHeartbeatPeriod + ", mPortalId=" + mPortalId + ")";
    }

    /**
     * Mutable collector of values; every setter returns the same builder so calls can be chained
     * in any order, and a later call for the same field overwrites the earlier one.
     */
    public static class Builder {
        private Format format;
        private String url;
        private String deviceId;
        private String drmServerUrl;
        private String drmAckServerUrl;
        private String heartbeatUrl;
        private int heartbeatPeriod;
        private String portalId;

        Builder() {}

        public Builder format(Format format) {
            this.format = format;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder drmServerUrl(String drmServerUrl) {
            this.drmServerUrl = drmServerUrl;
            return this;
        }

        public Builder drmAckServerUrl(String drmAckServerUrl) {
            this.drmAckServerUrl = drmAckServerUrl;
            return this;
        }

        public Builder heartbeatUrl(String heartbeatUrl) {
            this.heartbeatUrl = heartbeatUrl;
            return this;
        }

        public Builder heartbeatPeriod(int heartbeatPeriod) {
            this.heartbeatPeriod = heartbeatPeriod;
            return this;
        }

        public Builder portalId(String portalId) {
            this.portalId = portalId;
            return this;
        }

        /**
         * Performs no validation, so unset fields pass through as null or 0 and each call yields a
         * new, independent track.
         */
        public MediaTrack build() {
            return new MediaTrack(format, url, deviceId, drmServerUrl, drmAckServerUrl, heartbeatUrl, heartbeatPeriod,
                    portalId);
        }

        @Override
        public String toString() {
            return "MediaTrack.Builder(format=" + format + ", url=" + url + ", deviceId=" + deviceId + ", drmServerUrl="
                    + drmServerUrl + ", drmAckServerUrl=" + drmAckServerUrl + ", heartbeatUrl=" + heartbeatUrl
                    + ", heartbeatPeriod=" + heartbeatPeriod + ", portalId=" + portalId + ")";
        }
    }
}
