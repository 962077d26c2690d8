/*
 * Holds three flags, normal, hd and fullHd. RemoteModel.fromJson builds it from the "vip" object,
 * and RemoteModel's writeToParcel carries it through writeParcelable and this CREATOR.
 */
package com.lanbera.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VipModel implements Parcelable {
    public boolean normal;
    public boolean hd;
    public boolean fullHd;

    public VipModel() {

    }

    /**
     * Package-private, so code outside this package builds instances through the no-argument
     * constructor, fromJson or the Parcel.
     */
    VipModel(boolean normal, boolean hd, boolean fullHd) {
        this.normal = normal;
        this.hd = hd;
        this.fullHd = fullHd;
    }

    /**
     * Each missing flag becomes false, so {"hd":true} gives normal false, hd true and fullHd
     * false. A flag that cannot be read as a boolean throws a JSONException, which is logged, and
     * null is returned.
     */
    public VipModel fromJson(JSONObject jsonObject) {
        try {
            boolean normal = jsonObject.has("normal") && jsonObject.getBoolean("normal");
            boolean hd = jsonObject.has("hd") && jsonObject.getBoolean("hd");
            boolean fullHd = jsonObject.has("fullHd") && jsonObject.getBoolean("fullHd");
            return new VipModel(normal, hd, fullHd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag takes one byte, written as 1 or 0. The Parcel constructor treats any nonzero byte
     * as true and reads the flags in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.normal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fullHd ? (byte) 1 : (byte) 0);
    }

    protected VipModel(Parcel in) {
        this.normal = in.readByte() != 0;
        this.hd = in.readByte() != 0;
        this.fullHd = in.readByte() != 0;
    }

    public static final Creator<VipModel> CREATOR = new Creator<VipModel>() {
        @Override
        public VipModel createFromParcel(Parcel source) {
            return new VipModel(source);
        }

        @Override
        public VipModel[] newArray(int size) {
            return new VipModel[size];
        }
    };
}
