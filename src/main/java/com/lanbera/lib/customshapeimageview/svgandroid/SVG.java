/*
 * Holds the Picture that SVGParser records; the constructor is package-private, so only code in
 * this package builds one.
 */
package com.lanbera.lib.customshapeimageview.svgandroid;

import android.graphics.Picture;

/**
 * A parsed SVG, recorded as a Picture.
 */
public class SVG {
    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
