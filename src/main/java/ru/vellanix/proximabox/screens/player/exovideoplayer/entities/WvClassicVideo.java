/*
 * A WV_CLASSIC Video carrying a url plus server and portal strings; Builder and toBuilder copy all
 * three, and the parcel layout appends portal then server after the Video fields.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public final class WvClassicVideo extends Video {

    private final String mWvPortal;
    private final String mWvServer;

    /**
     * Arguments go server then portal, the reverse of the parcel order; build() passes them in
     * this constructor order.
     */
    public WvClassicVideo(String url, String wvServer, String wvPortal) {
        super(VideoType.WV_CLASSIC, url);
        mWvServer = wvServer;
        mWvPortal = wvPortal;
    }

    public String getWvServer() {
        return mWvServer;
    }

    public String getWvPortal() {
        return mWvPortal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must be written first because the parcel constructor calls super(in) before
        // reading its own; portal then server must match the read order below.
        super.writeToParcel(dest, flags);
        dest.writeString(mWvPortal);
        dest.writeString(mWvServer);
    }

    protected WvClassicVideo(Parcel in) {
        super(in);
        mWvPortal = in.readString();
        mWvServer = in.readString();
    }

    @Override
    public Builder toBuilder() {
        return new Builder()
                .setUrl(getUrl())
                .setWvPortal(mWvPortal)
                .setWvServer(mWvServer);
    }

    public static final class Builder extends Video.Builder {

        private String mWvServer;
        private String mWvPortal;

        @Override
        public Builder setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        public Builder setWvServer(String wvServer) {
            mWvServer = wvServer;
            return this;
        }

        public Builder setWvPortal(String wvPortal) {
            mWvPortal = wvPortal;
            return this;
        }

        @Override
        public WvClassicVideo build() {
            return new WvClassicVideo(getUrl(), mWvServer, mWvPortal);
        }
    }

    public static final Parcelable.Creator<WvClassicVideo> CREATOR = new Parcelable.Creator<WvClassicVideo>() {
        @Override
        public WvClassicVideo createFromParcel(Parcel in) {
            return new WvClassicVideo(in);
        }

        @Override
        public WvClassicVideo[] newArray(int size) {
            return new WvClassicVideo[size];
        }
    };
}
