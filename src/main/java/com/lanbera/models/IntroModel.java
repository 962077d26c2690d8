/*
 * Holds the editable state of one intro: two text lines with their fonts, colors and sizes, an
 * avatar image and a RemoteModel. Color and size fields use zero to mean unset, so the getters
 * fall back to the TextModel defaults, while init hands unset values to TextHelper's default
 * setters. init pushes this state into the two EditTexts and the logo ImageView, then measures the
 * texts. updateText copies only the text styling from another instance. Transient fields are not
 * written to the Parcel, so after unparcelling they hold their initializer values: speed 1 and
 * zero, false or null for the rest.
 */
package com.lanbera.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanbera.R;
import com.lanbera.comon.Utils;
import com.lanbera.helper.TextHelper;

import java.io.IOException;

public class IntroModel implements Parcelable {
    public TextModel textDefault1;
    public TextModel textDefault2;
    /**
     * Source URI of the avatar. getAvartar returns null whenever this is null, even if a bitmap is
     * set.
     */
    public Uri avatarOrigin;
    /**
     * Cached avatar bitmap, used instead of decoding avatarOrigin when present.
     */
    public Bitmap avartar;
    public FontModel fontText1;
    public FontModel fontText2;
    public String text1;
    public String text2;
    /**
     * Size in pixels, as init applies it with COMPLEX_UNIT_PX. Zero means use the default.
     */
    private int sizeTv1;
    private int sizeTv2;
    /**
     * Zero means unset, so fully transparent black (0) cannot be kept as an override color.
     */
    private int colorText1;
    private int colorText2;
    public boolean preview = true;
    public RemoteModel model;
    public String previewVideoPath = "";

    public transient boolean mute = false;
    /**
     * Filled by init from Utils.getWidthHeightText after the text is styled.
     */
    public transient int[] widthHeightTv1;
    public transient int[] widthHeightTv2;
    public transient Uri music;
    public transient int quality;
    public transient int typeExport;
    public transient int timeStartMusic;
    public transient float speed = 1f;
    public transient boolean cbCutMusic;

    public IntroModel() {
    }

    /**
     * Without a cached bitmap, each call decodes from the content resolver again, because the
     * decoded result is not stored.
     */
    public Bitmap getAvartar(Context context) {
        if (avatarOrigin == null) return null;
        try {
            return avartar != null ? avartar : MediaStore.Images.Media.getBitmap(context.getContentResolver(), avatarOrigin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAvartar(Bitmap avartar) {
        // Clearing the bitmap also clears the URI, so getAvartar then returns null instead of
        // decoding the old image.
        if (avartar == null) this.avatarOrigin = null;
        this.avartar = avartar;
    }


    public int getSizeTv1() {
        // textDefault1 must be set when sizeTv1 is zero. The float default is truncated, so 24.8
        // becomes 24.
        return sizeTv1 == 0 ? (int) textDefault1.defaultFontSize : sizeTv1;
    }

    public void setSizeTv1(int sizeTv1) {
        this.sizeTv1 = sizeTv1;
    }

    public int getSizeTv2() {
        return sizeTv2 == 0 ? (int) textDefault2.defaultFontSize : sizeTv2;
    }

    public void setSizeTv2(int sizeTv2) {
        this.sizeTv2 = sizeTv2;
    }

    public int getColorText1() {
        // textDefault1 must be set when colorText1 is zero, and Color.parseColor throws
        // IllegalArgumentException if its color string cannot be parsed.
        return colorText1 == 0 ? Color.parseColor(textDefault1.defaultColor) : colorText1;
    }

    public void setColorText1(int colorText1) {
        this.colorText1 = colorText1;
    }

    public int getColorText2() {
        return colorText2 == 0 ? Color.parseColor(textDefault2.defaultColor) : colorText2;
    }

    public void setColorText2(int colorText2) {
        this.colorText2 = colorText2;
    }

    /**
     * edit chooses which placeholder icon is shown when there is no avatar.
     */
    public void init(TextHelper textHelper, EditText t1, EditText t2, ImageView edit_logo, Context context, boolean edit) {
        if (text1 != null) t1.setText(text1);
        if (text2 != null) t2.setText(text2);
        if (edit_logo != null) {
            // getAvartar runs twice here, so without a cached bitmap the image is decoded twice.
            if (getAvartar(context) != null) {
                edit_logo.setImageBitmap(getAvartar(context));
            } else {
                edit_logo.setImageResource(edit ? R.drawable.ic_edit_logo : R.drawable.ic_edit_logo_add);
            }
        }
        if (fontText1 != null) {
            // The Typeface may be null when the font file fails to load.
            t1.setTypeface(fontText1.type(context));
        } else
            textHelper.setFontDefaultText1();
        if (fontText2 != null) {
            t2.setTypeface(fontText2.type(context));
        } else
            textHelper.setFontDefaultText2();

        if (colorText1 != 0) {
            t1.setTextColor(colorText1);
            // The hint color follows the text color so empty fields match.
            t1.setHintTextColor(colorText1);
        } else {
            textHelper.setColorDefaultText1();
        }

        if (colorText2 != 0) {
            t2.setTextColor(colorText2);
            t2.setHintTextColor(colorText2);
        } else textHelper.setColorDefaultText2();

        // Sizes are stored in pixels, so the PX unit keeps them from being scaled again.
        if (sizeTv1 != 0)
            t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTv1);
        else
            textHelper.setSizeDefaultText1();
        if (sizeTv2 != 0)
            t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTv2);
        else
            textHelper.setSizeDefaultText2();

        // Measured last so the results reflect the text, font and size just applied.
        widthHeightTv1 = Utils.getWidthHeightText(context, t1);
        widthHeightTv2 = Utils.getWidthHeightText(context, t2);

    }

    /**
     * Copies the texts and style overrides but not the avatar, defaults, remote model or export
     * settings. The font objects are shared, not copied.
     */
    public void updateText(IntroModel introModel) {
        text1 = introModel.text1;
        text2 = introModel.text2;
        fontText1 = introModel.fontText1;
        fontText2 = introModel.fontText2;
        colorText1 = introModel.colorText1;
        colorText2 = introModel.colorText2;
        sizeTv1 = introModel.sizeTv1;
        sizeTv2 = introModel.sizeTv2;
    }

    public void showHideEditLogo(View edit_overlay, View edit_logo, Uri avatarOrigin) {
        // Visibility depends on the avatarOrigin argument, not the field.
        if (avatarOrigin == null) {
            edit_overlay.setVisibility(View.GONE);
            edit_logo.setVisibility(View.GONE);
        } else {
            edit_overlay.setVisibility(View.VISIBLE);
            edit_logo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order, so a new field must be added at the
        // same position in both.
        dest.writeParcelable(this.avatarOrigin, flags);
        dest.writeParcelable(this.avartar, flags);
        dest.writeParcelable(this.textDefault1, flags);
        dest.writeParcelable(this.textDefault2, flags);
        dest.writeParcelable(this.fontText1, flags);
        dest.writeParcelable(this.fontText2, flags);
        dest.writeString(this.text1);
        dest.writeString(this.text2);
        dest.writeInt(this.sizeTv1);
        dest.writeInt(this.sizeTv2);
        dest.writeInt(this.colorText1);
        dest.writeInt(this.colorText2);
        dest.writeByte(this.preview ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.model, flags);
        dest.writeString(this.previewVideoPath);
    }

    protected IntroModel(Parcel in) {
        this.avatarOrigin = in.readParcelable(Uri.class.getClassLoader());
        this.avartar = in.readParcelable(Bitmap.class.getClassLoader());
        this.textDefault1 = in.readParcelable(TextModel.class.getClassLoader());
        this.textDefault2 = in.readParcelable(TextModel.class.getClassLoader());
        this.fontText1 = in.readParcelable(FontModel.class.getClassLoader());
        this.fontText2 = in.readParcelable(FontModel.class.getClassLoader());
        this.text1 = in.readString();
        this.text2 = in.readString();
        this.sizeTv1 = in.readInt();
        this.sizeTv2 = in.readInt();
        this.colorText1 = in.readInt();
        this.colorText2 = in.readInt();
        this.preview = in.readByte() != 0;
        this.model = in.readParcelable(RemoteModel.class.getClassLoader());
        this.previewVideoPath = in.readString();
    }

    public static final Parcelable.Creator<IntroModel> CREATOR = new Parcelable.Creator<IntroModel>() {
        @Override
        public IntroModel createFromParcel(Parcel source) {
            return new IntroModel(source);
        }

        @Override
        public IntroModel[] newArray(int size) {
            return new IntroModel[size];
        }
    };

}
