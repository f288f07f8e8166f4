/*
 * Abstract Video base for DASH-style sources; its constructors only forward type and url, or a
 * parcel, to Video.
 */
package ru.vellanix.proximabox.screens.player.exovideoplayer.entities;

import android.os.Parcel;

public abstract class AbsDashVideo extends Video {

    public AbsDashVideo(VideoType videoType, String url) {
        super(videoType, url);
    }

    protected AbsDashVideo(Parcel in) {
        super(in);
    }
}
