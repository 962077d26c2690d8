/*
 * Holds one logo shape choice, with a link, a name and a vip flag, parsed from JSON or passed
 * through a Parcel. fromString turns text into a JSONArray, and fromJsonArray reads each element
 * through fromJson on a fresh instance. fromJson returns a new object rather than filling the
 * receiver. selected is never read from JSON and starts false, but it is written to and read from
 * the Parcel, so a choice made in one component survives being handed to another.
 */
package com.lanbera.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShapeLogoModel implements Parcelable {
    public String link;
    public String name;
    public boolean selected;
    public boolean vip;

    public ShapeLogoModel() {
    }

    public ShapeLogoModel(String link, String name, boolean vip) {
        this.link = link;
        this.name = name;
        this.vip = vip;
    }


    /**
     * A missing link or name becomes null, and a missing vip becomes false. A vip value that
     * cannot be read as a boolean throws a JSONException, which is logged, and null is returned.
     */
    public ShapeLogoModel fromJson(JSONObject jsonObject) {
        try {
            String link = jsonObject.has("link") ? jsonObject.getString("link") : null;
            String name = jsonObject.has("name") ? jsonObject.getString("name") : null;
            boolean vip = jsonObject.has("vip") && jsonObject.getBoolean("vip");
            return new ShapeLogoModel(link, name, vip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Malformed text is logged and gives an empty list, so callers always get a list back.
     */
    public List<ShapeLogoModel> fromString(String value) {
        List<ShapeLogoModel> shapeLogoModels;
        try {
            shapeLogoModels = fromJsonArray(new JSONArray(value));
        } catch (JSONException e) {
            e.printStackTrace();
            shapeLogoModels = new ArrayList<>();
        }
        return shapeLogoModels;
    }

    /**
     * A null array gives an empty list, and elements that are not JSON objects or that fromJson
     * can't read are skipped.
     */
    public List<ShapeLogoModel> fromJsonArray(JSONArray array) {
        List<ShapeLogoModel> dataList = new ArrayList<>();
        if (array == null) {
            return dataList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                ShapeLogoModel shapeLogoModel = new ShapeLogoModel().fromJson(jsonObject);
                if (shapeLogoModel != null) dataList.add(shapeLogoModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is link, name, selected, vip, and the Parcel constructor must read in that same
     * order. The two booleans are stored as one byte each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.link);
        dest.writeString(this.name);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vip ? (byte) 1 : (byte) 0);
    }

    protected ShapeLogoModel(Parcel in) {
        this.link = in.readString();
        this.name = in.readString();
        this.selected = in.readByte() != 0;
        this.vip = in.readByte() != 0;
    }

    public static final Creator<ShapeLogoModel> CREATOR = new Creator<ShapeLogoModel>() {
        @Override
        public ShapeLogoModel createFromParcel(Parcel source) {
            return new ShapeLogoModel(source);
        }

        @Override
        public ShapeLogoModel[] newArray(int size) {
            return new ShapeLogoModel[size];
        }
    };

}
