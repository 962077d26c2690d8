/*
 * Holds one process-wide DataStore, created lazily by getInstance, that keeps the font and
 * logo-shape lists. Fonts and shapes are de-duplicated by name as they are added. getFonts also
 * updates server fonts whose files exist on disk, so every caller sees the same FontModel objects
 * change.
 */
package com.lanbera.core;

import android.content.Context;

import com.lanbera.models.FontModel;
import com.lanbera.models.ShapeLogoModel;
import com.lanbera.utils.FileAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts and logo shapes of the catalogue, shared by the screens of one run.
 */
public class DataStore {
    private static DataStore instance;
    /**
     * Not final because setFonts swaps in a whole new list.
     */
    private List<FontModel> fonts = new ArrayList<>();
    private final List<ShapeLogoModel> shapeLogos = new ArrayList<>();

    /**
     * Only the creation of the instance is done under the class lock.
     */
    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /**
     * A font whose name is already there, ignoring case, is not added again.
     */
    public void setFont(FontModel font) {
        for (FontModel fontModel : fonts) {
            if (fontModel.name.equalsIgnoreCase(font.name)) return;
        }
        fonts.add(font);
    }

    public void setFonts(List<FontModel> fonts) {
        // The caller's list is kept by reference, so later setFont calls and getFonts updates also
        // change that list.
        this.fonts = fonts;
    }

    /**
     * A server font whose file was downloaded earlier is marked downloaded and linked to it.
     */
    public List<FontModel> getFonts(Context context) {
        for (FontModel font : fonts) {
            // Bundled fonts, and fonts already marked downloaded, need no disk check.
            if (font.asset || font.isDownload) continue;
            File file = FileAppUtils.getFontFile(context, font);
            // The file location comes from FileAppUtils.getFontFile. Once the file is found, the
            // font is marked and skipped on later calls.
            if (file.exists()) {
                font.link = file.getPath();
                font.isDownload = true;
            }
        }
        // Returns the live list, not a copy.
        return fonts;
    }

    /**
     * A shape whose name is already there is not added again.
     */
    public void addShapeLogos(List<ShapeLogoModel> shapes) {
        for (ShapeLogoModel shape : shapes) {
            boolean known = false;
            for (ShapeLogoModel shapeLogo : shapeLogos) {
                // Matching is case-sensitive, unlike fonts. Shapes added earlier in the same batch
                // are checked too, so repeats within one list are also dropped.
                known |= shapeLogo.name.equals(shape.name);
            }
            if (!known) shapeLogos.add(shape);
        }
    }

    public List<ShapeLogoModel> getShapeLogos() {
        // The live list is returned, so callers can change the store's contents directly.
        return shapeLogos;
    }
}
