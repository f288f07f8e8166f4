/*
 * A WV_MODULAR Video adding one licence-server string, carried through Builder, toBuilder and
 * parceling after the base Video fields.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class WvModularVideo extends Video {

    private final String mLicenceServer;

    public WvModularVideo(String url, String licenceServer) {
        super(VideoType.WV_MODULAR, url);
        mLicenceServer = licenceServer;
    }

    public String getLicenceServer() {
        return mLicenceServer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after super: the parcel constructor reads url and type before the licence
        // server, so the two orders must match.
        super.writeToParcel(dest, flags);
        dest.writeString(mLicenceServer);
    }

    protected WvModularVideo(Parcel in) {
        super(in);
        mLicenceServer = in.readString();
    }

    @Override
    public Builder toBuilder() {
        return new Builder()
                .setUrl(getUrl())
                .setLicenceServer(mLicenceServer);
    }

    public static class Builder extends Video.Builder {

        private String mLicenceServer;

        @Override
        public Builder setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        /**
         * A value never set stays null and is passed to the constructor as is; nothing here checks
         * it.
         */
        public Builder setLicenceServer(String licenceServer) {
            mLicenceServer = licenceServer;
            return this;
        }

        @Override
        public WvModularVideo build() {
            return new WvModularVideo(getUrl(), mLicenceServer);
        }
    }

    public static final Parcelable.Creator<WvModularVideo> CREATOR = new Parcelable.Creator<WvModularVideo>() {
        @Override
        public WvModularVideo createFromParcel(Parcel in) {
            return new WvModularVideo(in);
        }

        @Override
        public WvModularVideo[] newArray(int size) {
            return new WvModularVideo[size];
        }
    };
}
