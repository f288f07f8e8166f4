/*
 * A DASH Video holding only a url: the public constructor fixes its type to DASH, Builder rebuilds
 * one from a url, and CREATOR restores one from a parcel through the Video parcel constructor.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public final class DashVideo extends AbsDashVideo {

    public DashVideo(String url) {
        super(VideoType.DASH, url);
    }

    public DashVideo(Parcel in) {
        super(in);
    }

    @Override
    public Builder toBuilder() {
        return new Builder().setUrl(getUrl());
    }

    public static final class Builder extends Video.Builder {

        /**
         * Overridden only to return this Builder type, so chained calls keep DashVideo.Builder and
         * build() yields a DashVideo.
         */
        @Override
        public Builder setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        @Override
        public DashVideo build() {
            return new DashVideo(getUrl());
        }
    }

    public static final Parcelable.Creator<DashVideo> CREATOR = new Parcelable.Creator<DashVideo>() {
        @Override
        public DashVideo createFromParcel(Parcel in) {
            return new DashVideo(in);
        }

        @Override
        public DashVideo[] newArray(int size) {
            return new DashVideo[size];
        }
    };
}
