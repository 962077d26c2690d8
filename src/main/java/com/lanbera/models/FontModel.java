/*
 * Describes a bundled or downloadable font: its metadata, where its file lives, and UI flags for
 * selection and downloading. Lists are built from a JSON array string element by element through
 * fromString, fromJsonArray and fromJson. The asset flag decides whether type and getLink treat
 * link as a path inside the app's assets or as a file system path. Models round-trip through a
 * Parcel in one fixed field order, shared by writeToParcel, readFromParcel and the Parcel
 * constructor.
 */
package com.lanbera.models;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lanbera.comon.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontModel implements Parcelable {
    public String date;
    /**
     * Path to the font file: inside the assets when asset is true, otherwise a file path passed to
     * Typeface.createFromFile.
     */
    public String link;

    public String name;
    public String text;
    public String countryCode;
    public String language;
    public String preview;

    public boolean selected = false;
    /**
     * Decides how type and getLink interpret link.
     */
    public boolean asset = false;
    public boolean isDownload = false;
    public boolean isDownloading = false;

    /**
     * fromJson fills this from the same "link" key as link.
     */
    public String serverLink;

    public FontModel() {
    }

    public FontModel(String date, String link, String name, String text, String preview, String countryCode, String language, String serverLink) {
        this.date = date;
        this.link = link;
        this.name = name;
        this.text = text;
        this.preview = preview;
        this.countryCode = countryCode;
        this.language = language;
        this.serverLink = serverLink;
    }

    /**
     * Returns the text after the last '/' in link; for example, "fonts/a.ttf" gives "a.ttf". With
     * no '/', lastIndexOf returns -1 and the whole link is returned. link must be non-null, and
     * the name field is not read here.
     */
    public String getName() {
        return link.substring(link.lastIndexOf('/') + 1, link.length());
    }

    /**
     * Returns null rather than throwing when the asset inputs are missing or the file cannot be
     * loaded, so callers must accept a null Typeface.
     */
    public Typeface type(Context context) {
        Log.e("getLink", "getLink type: " + link);
        if (asset) {
            if (TextUtils.isEmpty(link) || context == null || context.getAssets() == null) {
                return null;
            }
            return Typeface.createFromAsset(context.getAssets(), link);
        } else {
            try {
                // Any exception while loading the file, such as a missing path, yields null.
                return Typeface.createFromFile(link);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * For asset fonts the result comes from Utils.copyFileAssetFonts; otherwise link is returned
     * unchanged.
     */
    public String getLink(Context context) {
        if (!asset) {
            return link;
        } else {
            return Utils.copyFileAssetFonts(context, link);
        }
    }

    /**
     * Ignores this instance and builds a new model. Missing keys become null, and a JSONException
     * is printed and makes the method return null.
     */
    public FontModel fromJson(JSONObject jsonObject) {
        try {
            String date = jsonObject.has("date") ? jsonObject.getString("date") : null;
            String link = jsonObject.has("link") ? jsonObject.getString("link") : null;
            String name = jsonObject.has("name") ? jsonObject.getString("name") : null;
            String text = jsonObject.has("text") ? jsonObject.getString("text") : null;
            String preview = jsonObject.has("preview") ? jsonObject.getString("preview") : null;
            String countryCode = jsonObject.has("countryCode") ? jsonObject.getString("countryCode") : null;
            String language = jsonObject.has("language") ? jsonObject.getString("language") : null;
            String serverLink = jsonObject.has("link") ? jsonObject.getString("link") : null;

            return new FontModel(date, link, name, text, preview, countryCode, language, serverLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or malformed string yields an empty list, never null.
     */
    public List<FontModel> fromString(String s) {
        if (s == null) return new ArrayList<>();
        try {
            return fromJsonArray(new JSONArray(s));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<FontModel> fromJsonArray(JSONArray jsonArray) {
        List<FontModel> fontModels = new ArrayList<>();
        if (jsonArray == null) return fontModels;
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element that is not a JSON object throws here, which skips only that element and
            // lets the loop continue.
            try {
                Log.d("FontModel", i + "");
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) fontModels.add(new FontModel().fromJson(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fontModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel and the Parcel constructor must read in exactly this order. countryCode
        // is written in two slots and read back in the same two, so the fields after it stay
        // aligned.
        dest.writeString(this.date);
        dest.writeString(this.link);
        dest.writeString(this.name);
        dest.writeString(this.text);
        dest.writeString(this.countryCode);
        dest.writeString(this.language);
        dest.writeString(this.preview);
        dest.writeString(this.countryCode);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.asset ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDownloading ? (byte) 1 : (byte) 0);
        dest.writeString(this.serverLink);
    }

    /**
     * Refills an existing instance in the same order the Parcel constructor uses.
     */
    public void readFromParcel(Parcel source) {
        this.date = source.readString();
        this.link = source.readString();
        this.name = source.readString();
        this.text = source.readString();
        this.countryCode = source.readString();
        this.language = source.readString();
        this.preview = source.readString();
        this.countryCode = source.readString();
        this.selected = source.readByte() != 0;
        this.asset = source.readByte() != 0;
        this.isDownload = source.readByte() != 0;
        this.isDownloading = source.readByte() != 0;
        this.serverLink = source.readString();
    }

    protected FontModel(Parcel in) {
        this.date = in.readString();
        this.link = in.readString();
        this.name = in.readString();
        this.text = in.readString();
        this.countryCode = in.readString();
        this.language = in.readString();
        this.preview = in.readString();
        this.countryCode = in.readString();
        this.selected = in.readByte() != 0;
        this.asset = in.readByte() != 0;
        this.isDownload = in.readByte() != 0;
        this.isDownloading = in.readByte() != 0;
        this.serverLink = in.readString();
    }

    /**
     * Used by Parcel readers such as readParcelable to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<FontModel> CREATOR = new Parcelable.Creator<FontModel>() {
        @Override
        public FontModel createFromParcel(Parcel source) {
            return new FontModel(source);
        }

        @Override
        public FontModel[] newArray(int size) {
            return new FontModel[size];
        }
    };
}
