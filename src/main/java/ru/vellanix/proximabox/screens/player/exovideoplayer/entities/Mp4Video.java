/*
 * An MP4 Video holding only a url; Builder, toBuilder and CREATOR give the ways to create, copy
 * and unparcel one.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public final class Mp4Video extends Video {

    public Mp4Video(String url) {
        super(VideoType.MP4, url);
    }

    protected Mp4Video(Parcel in) {
        super(in);
    }

    @Override
    public Builder toBuilder() {
        return new Builder().setUrl(getUrl());
    }

    public static final class Builder extends Video.Builder {

        @Override
        public Builder setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        @Override
        public Mp4Video build() {
            return new Mp4Video(getUrl());
        }
    }

    public static final Parcelable.Creator<Mp4Video> CREATOR = new Parcelable.Creator<Mp4Video>() {
        @Override
        public Mp4Video createFromParcel(Parcel in) {
            return new Mp4Video(in);
        }

        @Override
        public Mp4Video[] newArray(int size) {
            return new Mp4Video[size];
        }
    };
}
