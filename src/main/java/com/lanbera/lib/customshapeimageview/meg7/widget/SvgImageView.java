/*
 * Supplies the shape bitmap for a BaseImageView, drawn at the view's current size from either an
 * SVG string or an SVG raw resource. setShape stores either source and invalidates the view so the
 * shape is redrawn; an SVG string takes precedence over the resource id. With neither source set,
 * the result is a solid black rectangle over the whole bitmap.
 */
package com.lanbera.lib.customshapeimageview.meg7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lanbera.R;
import com.lanbera.lib.customshapeimageview.svgandroid.SVG;
import com.lanbera.lib.customshapeimageview.svgandroid.SVGParser;

import java.io.ByteArrayInputStream;

/**
 * An ImageView whose shape is given by an SVG, either a raw resource or an SVG string.
 */
public class SvgImageView extends BaseImageView {
    /**
     * The resource ID for the SVG for this ImageView.
     */
    private int mSvgRawResourceId;
    private String svg;

    /**
     * Reads no attributes, so the resource id stays 0 and the shape is a full rectangle until
     * setShape is called.
     */
    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context, attrs);
    }

    private void sharedConstructor(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // A missing attribute yields 0, which getBitmap treats as no SVG.
        mSvgRawResourceId = ta.getResourceId(R.styleable.CustomShapeImageView_svgRawResource, 0);
        ta.recycle();
    }

    /**
     * Defines the shape of this SvgImageView via a resource id.
     *
     * @param resId The id of the svg resource that will serve as the shape for this
     *              ImageView.
     */
    public void setShape(int resId) {
        mSvgRawResourceId = resId;
        invalidate();
    }

    public void setShape(String svg) {
        this.svg = svg;
        invalidate();
    }

    public static Bitmap getBitmap(Context context, int width, int height, int svg) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Resource ids are positive, so 0 selects the fallback; for a 100 by 50 view the black
        // rectangle spans 0,0 to 100,50.
        if (svg > 0) {
            SVG s = SVGParser.getSVGFromInputStream(context.getResources().openRawResource(svg), width, height);
            c.drawPicture(s.getPicture());
        } else {
            c.drawRect(new RectF(0, 0, width, height), paint);
        }
        return b;
    }

    public static Bitmap getBitmap(int width, int height, String svg) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The string is encoded with the platform default charset before parsing.
        SVG s = SVGParser.getSVGFromInputStream(new ByteArrayInputStream(svg.getBytes()), width, height);
        c.drawPicture(s.getPicture());
        return b;
    }


    @Override
    public Bitmap getBitmap() {
        // A non-null string wins even if a resource id was set later, since setShape(int) does not
        // clear it.
        if (svg != null) {
            return getBitmap(getWidth(), getHeight(), svg);
        }
        return getBitmap(mContext, getWidth(), getHeight(), mSvgRawResourceId);
    }
}
