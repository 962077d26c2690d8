/*
 * Restores two EditText fields to the color, pixel size and typeface held in their matching
 * TextModel, with one public method per field and per property. The typeface step prefers the
 * first bundled or downloaded font whose country code matches the current input language, unless
 * that language is "en". Otherwise it loads the model's defaultFont from assets. Each step catches
 * and prints its own exceptions, so a bad value leaves that property unchanged while the others
 * still apply.
 */
package com.lanbera.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.EditText;

import com.lanbera.comon.Utils;
import com.lanbera.core.DataStore;
import com.lanbera.models.FontModel;
import com.lanbera.models.TextModel;

public class TextHelper {
    private final TextModel textDefault1, textDefault2;
    private final EditText edText1, edText2;
    private final Context context;

    public TextHelper(TextModel textDefault1, TextModel textDefault2, EditText edText1, EditText edText2, Context context) {
        this.textDefault1 = textDefault1;
        this.textDefault2 = textDefault2;
        this.edText1 = edText1;
        this.edText2 = edText2;
        this.context = context;
    }

    /**
     * Empties the field and then reapplies all three defaults for field 1; cleanText2 does the
     * same for field 2.
     */
    public void cleanText1() {
        edText1.setText("");
        setDefaultText1();
    }

    public void cleanText2() {
        edText2.setText("");
        setDefaultText2();
    }

    public void setDefault() {
        setDefaultText1();
        setDefaultText2();
    }

    public void setDefaultText1() {
        setFontColorSizeText(textDefault1, edText1);
    }

    public void setDefaultText2() {
        setFontColorSizeText(textDefault2, edText2);
    }

    public void setFontDefaultText1() {
        setFontDefaultText(textDefault1, edText1);
    }

    public void setFontDefaultText2() {
        setFontDefaultText(textDefault2, edText2);
    }

    public void setSizeDefaultText1() {
        setSizeDefault(textDefault1, edText1);
    }

    public void setSizeDefaultText2() {
        setSizeDefault(textDefault2, edText2);
    }

    public void setColorDefaultText1() {
        setColorDefault(textDefault1, edText1);
    }

    public void setColorDefaultText2() {
        setColorDefault(textDefault2, edText2);
    }

    private void setFontDefaultText(TextModel textModel, EditText edText) {
        try {
            String countryCode = Utils.inputLanguages();
            boolean hasLanguage = false;
            for (FontModel fontModel : DataStore.getInstance().getFonts(context)) {
                // Fonts that are neither bundled nor downloaded are skipped.
                if (!fontModel.asset && !fontModel.isDownload) continue;
                // Matching ignores case, but an input language of exactly "en" never matches here,
                // so it falls through to defaultFont.
                if (fontModel.countryCode.toLowerCase().equals(countryCode.toLowerCase()) && !countryCode.equals("en")) {
                    hasLanguage = true;
                    // Overwriting defaultFont makes a bundled language font the fallback for later
                    // calls as well; a downloaded font's link is a file, not an asset.
                    if (fontModel.asset) textModel.defaultFont = fontModel.link;
                    edText.setTypeface(fontModel.type(context));
                    break;
                }
            }
            // Runs only when no language font was applied; defaultFont is read as an asset path.
            if (textModel != null && textModel.defaultFont != null && !hasLanguage) {
                edText.setTypeface(Typeface.createFromAsset(context.getAssets(), textModel.defaultFont));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSizeDefault(TextModel textModel, EditText edText) {
        try {
            // A size of 0 means unset; the value is in pixels, not scaled sp, so 48 gives 48 px
            // text.
            if (textModel != null && textModel.defaultFontSize != 0) {
                edText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textModel.defaultFontSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setColorDefault(TextModel textModel, EditText edText) {
        try {
            if (textModel != null && textModel.defaultColor != null) {
                // Hint and text take the same color; a string that Color.parseColor rejects throws
                // on the first call and is caught, leaving both colors as they were.
                edText.setTextColor(Color.parseColor(textModel.defaultColor));
                edText.setHintTextColor(Color.parseColor(textModel.defaultColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFontColorSizeText(TextModel textModel, EditText edText) {
        // Each call catches its own exceptions, so a failed color still lets size and font apply.
        setColorDefault(textModel, edText);
        setSizeDefault(textModel, edText);
        setFontDefaultText(textModel, edText);
    }

}
