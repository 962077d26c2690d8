/*
 * Describes one text slot of a template: whether it is required, a default font size, font and
 * color, position strings, and an enable value. RemoteModel.fromJson builds its list of these
 * through fromJsonArray, which reads each array element with fromJson on a fresh instance. The
 * list then travels inside RemoteModel's Parcel through writeTypedList and this class's CREATOR.
 * getDefaultFont passes defaultFont to Utils.copyFileAssetFonts and returns whatever that gives.
 */
package com.lanbera.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbera.comon.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextModel implements Parcelable {
    public boolean require;
    public double defaultFontSize;
    public String fontQuery;
    public String defaultFont;
    public String defaultColor;
    public String position;
    public String enable;
    public String positionNLG;

    public TextModel() {

    }

    public TextModel(boolean require, double defaultFontSize, String fontQuery, String defaultFont, String defaultColor, String position, String enable, String positionNLG) {
        this.require = require;
        this.defaultFontSize = defaultFontSize;
        this.fontQuery = fontQuery;
        this.defaultFont = defaultFont;
        this.defaultColor = defaultColor;
        this.position = position;
        this.enable = enable;
        this.positionNLG = positionNLG;
    }

    /**
     * Needs a Context for the Utils call. defaultFont is passed as is, so it is null when the JSON
     * had no "defaultFont" key.
     */
    public String getDefaultFont(Context context) {
        return Utils.copyFileAssetFonts(context, defaultFont);
    }

    /**
     * A missing require becomes false, a missing defaultFontSize becomes 0, and missing string
     * keys become null. A present value of the wrong type throws a JSONException, which is logged,
     * and null is returned.
     */
    public TextModel fromJson(JSONObject jsonObject) {
        try {
            boolean require = jsonObject.has("require") && jsonObject.getBoolean("require");
            double defaultFontSize = jsonObject.has("defaultFontSize") ? jsonObject.getDouble("defaultFontSize") : 0d;
            String fontQuery = jsonObject.has("fontQuery") ? jsonObject.getString("fontQuery") : null;
            String defaultFont = jsonObject.has("defaultFont") ? jsonObject.getString("defaultFont") : null;
            String position = jsonObject.has("position") ? jsonObject.getString("position") : null;
            String defaultColor = jsonObject.has("defaultColor") ? jsonObject.getString("defaultColor") : null;
            String enable = jsonObject.has("enable") ? jsonObject.getString("enable") : null;
            String positionNLG = jsonObject.has("positionNLG") ? jsonObject.getString("positionNLG") : null;
            // The locals are read in any order, but the arguments must follow the constructor's
            // order, where defaultColor comes before position. Both are Strings, so swapping them
            // would still compile.
            return new TextModel(require, defaultFontSize, fontQuery, defaultFont, defaultColor, position, enable, positionNLG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null array gives an empty list. An element that is not a JSON object throws at
     * getJSONObject and is logged and skipped.
     */
    public List<TextModel> fromJsonArray(JSONArray array) {
        List<TextModel> dataList = new ArrayList<>();
        if (array == null) {
            return dataList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                TextModel textModel = new TextModel().fromJson(jsonObject);
                dataList.add(textModel);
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
     * The order starts with the require byte, then the font size double, then six strings. The
     * Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.require ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.defaultFontSize);
        dest.writeString(this.fontQuery);
        dest.writeString(this.defaultFont);
        dest.writeString(this.defaultColor);
        dest.writeString(this.position);
        dest.writeString(this.enable);
        dest.writeString(this.positionNLG);
    }

    protected TextModel(Parcel in) {
        this.require = in.readByte() != 0;
        this.defaultFontSize = in.readDouble();
        this.fontQuery = in.readString();
        this.defaultFont = in.readString();
        this.defaultColor = in.readString();
        this.position = in.readString();
        this.enable = in.readString();
        this.positionNLG = in.readString();
    }

    public static final Creator<TextModel> CREATOR = new Creator<TextModel>() {
        @Override
        public TextModel createFromParcel(Parcel source) {
            return new TextModel(source);
        }

        @Override
        public TextModel[] newArray(int size) {
            return new TextModel[size];
        }
    };
}
