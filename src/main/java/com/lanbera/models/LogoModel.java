/*
 * Describes a logo slot: whether a logo is required, its shape, two position strings and a nested
 * SizeModel. It is built from JSON through fromJson and round-trips through a Parcel, with
 * writeToParcel and the Parcel constructor sharing one field order.
 */
package com.lanbera.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoModel implements Parcelable {
    public boolean require;
    public String shape;
    public String position;
    public SizeModel size;
    public String positionNT;

    public LogoModel() {
    }

    public LogoModel(boolean require, String shape, String position, SizeModel size, String positionNT) {
        this.require = require;
        this.shape = shape;
        this.position = position;
        this.size = size;
        this.positionNT = positionNT;
    }

    public LogoModel fromJson(JSONObject jsonObject) {
        try {
            // A missing key gives false rather than an exception. A present value that is not a
            // boolean throws JSONException, and fromJson then returns null.
            boolean require = jsonObject.has("require") && jsonObject.getBoolean("require");
            String shape = jsonObject.has("shape") ? jsonObject.getString("shape") : null;
            String position = jsonObject.has("position") ? jsonObject.getString("position") : null;
            String positionNT = jsonObject.has("positionNT") ? jsonObject.getString("positionNT") : null;
            // SizeModel.fromJson parses the nested object. A "size" value that is not an object
            // throws, and the whole result is then null.
            SizeModel size = jsonObject.has("size") ? new SizeModel().fromJson(jsonObject.getJSONObject("size")) : null;
            return new LogoModel(require, shape, position, size, positionNT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // positionNT is written before size, unlike the field declaration order. The Parcel
        // constructor reads in this same order.
        dest.writeByte(this.require ? (byte) 1 : (byte) 0);
        dest.writeString(this.shape);
        dest.writeString(this.position);
        dest.writeString(this.positionNT);
        dest.writeParcelable(this.size, flags);
    }

    protected LogoModel(Parcel in) {
        this.require = in.readByte() != 0;
        this.shape = in.readString();
        this.position = in.readString();
        this.positionNT = in.readString();
        this.size = in.readParcelable(SizeModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<LogoModel> CREATOR = new Parcelable.Creator<LogoModel>() {
        @Override
        public LogoModel createFromParcel(Parcel source) {
            return new LogoModel(source);
        }

        @Override
        public LogoModel[] newArray(int size) {
            return new LogoModel[size];
        }
    };
}
