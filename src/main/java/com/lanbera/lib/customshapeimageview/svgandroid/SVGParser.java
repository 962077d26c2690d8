/*
 * Streams the XML once and records drawing into a Picture of the asked size. An svg start tag sets
 * the scale from its viewBox, and each path start tag after it is parsed, transformed by that
 * scale and filled. Paths that come before the svg tag, and any path when there is no viewBox, are
 * drawn with the identity matrix.
 */
package com.lanbera.lib.customshapeimageview.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the path elements of an SVG and fills them in black, scaled from the viewBox to the
 * asked size. That is all the logo shapes use.
 */
public class SVGParser {

    public static SVG getSVGFromInputStream(InputStream svgData, int width, int height) {
        // Runtime errors, such as a viewBox with fewer than four parts or a bad number, are
        // wrapped together with the XML errors into SVGParseException, so callers catch one type.
        // The stream is not closed here.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(svgData, null);
            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(width, height);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Matrix matrix = new Matrix();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("svg")) {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        // The four parts may be split by spaces or commas. With "0 0 100 50" and a
                        // 200 by 200 target, FILL scales x by 2 and y by 4, so shapes stretch
                        // rather than keep their aspect.
                        String[] box = viewBox.trim().split("[\\s,]+");
                        float x = Float.parseFloat(box[0]);
                        float y = Float.parseFloat(box[1]);
                        RectF source = new RectF(x, y, x + Float.parseFloat(box[2]), y + Float.parseFloat(box[3]));
                        matrix.setRectToRect(source, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
                    }
                } else if (parser.getName().equals("path")) {
                    Path path = new Path();
                    PathParser.parse(parser.getAttributeValue(null, "d"), path);
                    path.transform(matrix);
                    canvas.drawPath(path, paint);
                }
            }
            // Recording ends only when the whole document has been read; on an error the partial
            // Picture is never returned.
            picture.endRecording();
            return new SVG(picture);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            throw new SVGParseException(e);
        }
    }
}
