/*
 * Records a downloaded video's id, date, base and demo video paths, and name, and passes it
 * between components through a Parcel. It has no JSON parsing.
 */
package com.lanbera.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDowloaded implements Parcelable {
    /**
     * Neither constructor sets this, so it stays 0 until assigned. It is still written to and read
     * from the Parcel.
     */
    public int id;
    public String date;
    public String baseVideo;
    public String demoVideo;
    public String name;

    public VideoDowloaded() {
    }

    /**
     * The parameter order is date, baseVideo, name, demoVideo. All four are Strings, so a mixed-up
     * call compiles silently.
     */
    public VideoDowloaded(String date, String baseVideo, String name, String demoVideo) {
        this.date = date;
        this.baseVideo = baseVideo;
        this.name = name;
        this.demoVideo = demoVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, date, baseVideo, demoVideo, name. The Parcel constructor reads in exactly
     * this order, which differs from the order of the constructor parameters.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.date);
        dest.writeString(this.baseVideo);
        dest.writeString(this.demoVideo);
        dest.writeString(this.name);
    }

    protected VideoDowloaded(Parcel in) {
        this.id = in.readInt();
        this.date = in.readString();
        this.baseVideo = in.readString();
        this.demoVideo = in.readString();
        this.name = in.readString();
    }

    public static final Creator<VideoDowloaded> CREATOR = new Creator<VideoDowloaded>() {
        @Override
        public VideoDowloaded createFromParcel(Parcel source) {
            return new VideoDowloaded(source);
        }

        @Override
        public VideoDowloaded[] newArray(int size) {
            return new VideoDowloaded[size];
        }
    };
}
