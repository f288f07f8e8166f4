/*
 * Immutable base for playable sources, holding a url and a VideoType; subclasses add fields, a
 * Builder and a CREATOR that calls the parcel constructor.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Video implements Parcelable {

    private final String mUrl;
    private final VideoType mVideoType;

    public Video(VideoType videoType, String url) {
        mUrl = url;
        mVideoType = videoType;
    }

    public String getUrl() {
        return mUrl;
    }

    public VideoType getVideoType() {
        return mVideoType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        // Stores the enum by ordinal, with -1 for null; the parcel constructor maps it back
        // through values(), so VideoType constants must keep their order.
        dest.writeInt(mVideoType == null ? -1 : mVideoType.ordinal());
    }

    protected Video(Parcel in) {
        mUrl = in.readString();
        int tmpMVideoType = in.readInt();
        mVideoType = tmpMVideoType == -1 ? null : VideoType.values()[tmpMVideoType];
    }

    public abstract Builder toBuilder();

    /**
     * Holds the url for subclass builders; each subclass overrides setUrl to return its own type.
     */
    public static abstract class Builder {

        private String mUrl;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        protected String getUrl() {
            return mUrl;
        }

        public abstract Video build();
    }
}
