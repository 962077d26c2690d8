/*
 * Holds a width and height as doubles, read from a JSON object or passed through a Parcel.
 * fromJson builds a new instance rather than filling the receiver.
 */
package com.lanbera.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeModel implements Parcelable {
    public double width;
    public double height;

    public SizeModel() {

    }

    public SizeModel(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A missing key gives 0, so {"width":1080} yields 1080 by 0. A key whose value cannot be read
     * as a number throws a JSONException, which is logged, and null is returned.
     */
    public SizeModel fromJson(JSONObject jsonObject) {
        try {
            double width = jsonObject.has("width") ? jsonObject.getDouble("width") : 0d;
            double height = jsonObject.has("height") ? jsonObject.getDouble("height") : 0d;
            return new SizeModel(width, height);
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
     * Width is written first and then height, and the Parcel constructor reads them back in that
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
    }

    protected SizeModel(Parcel in) {
        this.width = in.readDouble();
        this.height = in.readDouble();
    }

    public static final Creator<SizeModel> CREATOR = new Creator<SizeModel>() {
        @Override
        public SizeModel createFromParcel(Parcel source) {
            return new SizeModel(source);
        }

        @Override
        public SizeModel[] newArray(int size) {
            return new SizeModel[size];
        }
    };
}
