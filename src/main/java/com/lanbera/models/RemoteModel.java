/*
 * Describes one video template that is read from a JSON array and then passed between Android
 * components through a Parcel. Parsing goes through fresh instances: fromString turns text into a
 * JSONArray, fromJsonArray reads each element with fromJson and copies localData into asset, and
 * fromJson builds the nested VipModel, LogoModel and TextModel values. The accessors pick their
 * video source from asset. Bundled templates resolve to raw resources or a Utils copy. Other
 * templates rely on downloadedBaseVideo and downloadedDemoVideo, which parsing leaves null, and
 * canUse stays false for them until both are assigned.
 */
package com.lanbera.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbera.comon.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteModel implements Parcelable {
    public String thumb;
    public String demoVideo;
    public String baseVideo;
    public String videoName;
    public String startTime;
    public String type;
    public String date;
    public VipModel vip;
    public LogoModel logo;
    public List<TextModel> text;
    /**
     * fromJson and the constructors leave this and downloadedDemoVideo null, so only direct
     * assignment or unparcelling sets them. Both travel in the Parcel but not through JSON.
     */
    public String downloadedBaseVideo;
    public String downloadedDemoVideo;
    /**
     * Selects the bundled branch in every accessor. fromJsonArray sets it from localData, but a
     * model built by calling fromJson directly keeps it false.
     */
    public boolean asset;
    public boolean localData;
    public String introType;
    public boolean intoMuted;
    /**
     * Never read from JSON and starts false, but it is written to and read back from the Parcel.
     */
    public boolean isLoading = false;

    /**
     * Marked transient and skipped by writeToParcel, so a copy rebuilt from a Parcel has a null
     * callback until setCallBack is called on it.
     */
    private transient CallBack callBack;

    /**
     * Bundled templates delegate to Utils.copyFileAssets with baseVideo and a target name made
     * from videoName plus "result.mp4" (for example, "intro" gives "introresult.mp4"). Other
     * templates return downloadedBaseVideo, which is null until it is assigned.
     */
    public String getBaseVideo(Context context) {
        if(asset) {
            return Utils.copyFileAssets(context, baseVideo, videoName + "result.mp4");
        }
        return downloadedBaseVideo;
    }

    /**
     * Plain concatenation, so "intro" gives "demo_intro", and a null videoName gives "demo_null".
     */
    public String getDemoVideoName() {
        return "demo_" + videoName;
    }


    public String getBaseVideoName() {
        return "base_" + videoName;
    }

    /**
     * Bundled templates are always usable. Downloaded ones need both local paths set, and one path
     * alone is not enough.
     */
    public boolean canUse() {
        return asset || (downloadedBaseVideo != null && downloadedDemoVideo != null);
    }

    public Uri getUri(Context context) {
        if (asset) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + videoName);
        }
        return Uri.parse(new File(downloadedBaseVideo).getAbsolutePath());
    }

    /**
     * The return type is Object because the result is either a Uri or a plain String. It is a raw
     * resource Uri for bundled templates, a local demo file Uri once canUse is true, and otherwise
     * the demoVideo string exactly as it came from JSON.
     */
    public Object uri(Context context) {
        if (asset) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + videoName);
        }
        if (canUse()) {
            return Uri.parse(new File(downloadedDemoVideo).getAbsolutePath());
        } else {
            return demoVideo;
        }
    }

    public Uri uriDemo(Context context) {
        if (asset) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + videoName);
        }
        return Uri.parse(new File(downloadedDemoVideo).getAbsolutePath());
    }

    public RemoteModel() {

    }

    public RemoteModel(String thumb, String demoVideo, String baseVideo, String videoName, String startTime, String type, String date, VipModel vip, LogoModel logo, List<TextModel> text, String introType, boolean intoMuted, boolean localData) {
        this.thumb = thumb;
        this.demoVideo = demoVideo;
        this.baseVideo = baseVideo;
        this.videoName = videoName;
        this.startTime = startTime;
        this.type = type;
        this.date = date;
        this.vip = vip;
        this.logo = logo;
        this.text = text;
        this.introType = introType;
        this.intoMuted = intoMuted;
        this.localData = localData;
    }


    /**
     * Ignores the receiver's fields and returns a new instance. Missing string keys become null,
     * except introType, which becomes "". A missing text array becomes an empty list, and missing
     * booleans become false. The JSON key "introMuted" feeds the intoMuted field. Any
     * JSONException, such as "vip" holding something other than an object, makes the whole result
     * null.
     */
    public RemoteModel fromJson(JSONObject jsonObject) {
        try {
            String thumb = jsonObject.has("thumb") ? jsonObject.getString("thumb") : null;
            String demoVideo = jsonObject.has("demoVideo") ? jsonObject.getString("demoVideo") : null;
            String baseVideo = jsonObject.has("baseVideo") ? jsonObject.getString("baseVideo") : null;
            String videoName = jsonObject.has("videoName") ? jsonObject.getString("videoName") : null;
            String startTime = jsonObject.has("startTime") ? jsonObject.getString("startTime") : null;
            String type = jsonObject.has("type") ? jsonObject.getString("type") : null;
            String date = jsonObject.has("date") ? jsonObject.getString("date") : null;
            VipModel vip = jsonObject.has("vip") ? new VipModel().fromJson(jsonObject.getJSONObject("vip")) : null;
            LogoModel logo = jsonObject.has("logo") ? new LogoModel().fromJson(jsonObject.getJSONObject("logo")) : null;
            List<TextModel> text = jsonObject.has("text") ? new TextModel().fromJsonArray(jsonObject.getJSONArray("text")) : new ArrayList<>();
            String introType = jsonObject.has("introType") ? jsonObject.getString("introType") : "";
            boolean introMuted = jsonObject.has("introMuted") && jsonObject.getBoolean("introMuted");
            boolean localData = jsonObject.has("localData") && jsonObject.getBoolean("localData");
            return new RemoteModel(thumb, demoVideo, baseVideo, videoName, startTime, type, date, vip, logo, text, introType, introMuted, localData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Text that is not a valid JSON array is logged and yields an empty list instead of throwing.
     */
    public List<RemoteModel> fromString(String value, boolean isLocal) {
        List<RemoteModel> remoteModels;
        try {
            remoteModels = fromJsonArray(new JSONArray(value), isLocal);
        } catch (JSONException e) {
            e.printStackTrace();
            remoteModels = new ArrayList<>();
        }
        return remoteModels;
    }

    /**
     * A null array gives an empty list, and elements that are not JSON objects or that fromJson
     * can't read are skipped.
     */
    public List<RemoteModel> fromJsonArray(JSONArray array, boolean isLocal) {
        List<RemoteModel> dataList = new ArrayList<>();
        if (array == null) {
            return dataList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                RemoteModel remoteModel = new RemoteModel().fromJson(jsonObject);
                if (remoteModel == null) continue;
                // Entries marked as local data are played from the app's bundled resources
                remoteModel.asset = remoteModel.localData;
                dataList.add(remoteModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataList;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order. A field added or moved here must change there too, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumb);
        dest.writeString(this.demoVideo);
        dest.writeString(this.baseVideo);
        dest.writeString(this.videoName);
        dest.writeString(this.startTime);
        dest.writeString(this.type);
        dest.writeString(this.date);
        dest.writeParcelable(this.vip, flags);
        dest.writeParcelable(this.logo, flags);
        dest.writeTypedList(this.text);
        dest.writeString(this.downloadedBaseVideo);
        dest.writeString(this.downloadedDemoVideo);
        dest.writeByte(this.asset ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLoading ? (byte) 1 : (byte) 0);
        dest.writeString(this.introType);
        dest.writeByte(this.intoMuted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.localData ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, with the nested models restored
     * through their own class loaders and CREATOR.
     */
    protected RemoteModel(Parcel in) {
        this.thumb = in.readString();
        this.demoVideo = in.readString();
        this.baseVideo = in.readString();
        this.videoName = in.readString();
        this.startTime = in.readString();
        this.type = in.readString();
        this.date = in.readString();
        this.vip = in.readParcelable(VipModel.class.getClassLoader());
        this.logo = in.readParcelable(LogoModel.class.getClassLoader());
        this.text = in.createTypedArrayList(TextModel.CREATOR);
        this.downloadedBaseVideo = in.readString();
        this.downloadedDemoVideo = in.readString();
        this.asset = in.readByte() != 0;
        this.isLoading = in.readByte() != 0;
        this.introType = in.readString();
        this.intoMuted = in.readByte() != 0;
        this.localData = in.readByte() != 0;
    }

    public static final Creator<RemoteModel> CREATOR = new Creator<RemoteModel>() {
        @Override
        public RemoteModel createFromParcel(Parcel source) {
            return new RemoteModel(source);
        }

        @Override
        public RemoteModel[] newArray(int size) {
            return new RemoteModel[size];
        }
    };

    public interface CallBack {
        void onDone();
    }
}
