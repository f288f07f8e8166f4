/*
 * An HLS Video holding only a url, created directly, through Builder or toBuilder, or rebuilt from
 * a parcel by CREATOR.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public final class HlsVideo extends Video {

    public HlsVideo(String url) {
        super(VideoType.HLS, url);
    }

    /**
     * The type comes from the parcel as written, not forced to HLS, so it mirrors whatever
     * writeToParcel stored.
     */
    protected HlsVideo(Parcel in) {
        super(in);
    }

    @Override
    public Builder toBuilder() {
        return new Builder().setUrl(getUrl());
    }

    public static final class Builder extends Video.Builder {

        /**
         * Narrows the return type so chaining stays on HlsVideo.Builder and build() returns an
         * HlsVideo.
         */
        @Override
        public Builder setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        @Override
        public HlsVideo build() {
            return new HlsVideo(getUrl());
        }
    }

    public static final Parcelable.Creator<HlsVideo> CREATOR = new Parcelable.Creator<HlsVideo>() {
        @Override
        public HlsVideo createFromParcel(Parcel in) {
            return new HlsVideo(in);
        }

        @Override
        public HlsVideo[] newArray(int size) {
            return new HlsVideo[size];
        }
    };
}
