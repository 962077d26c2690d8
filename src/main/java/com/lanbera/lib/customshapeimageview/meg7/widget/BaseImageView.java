/*
 * Renders the ImageView as usual into an offscreen bitmap, then shows that bitmap cut to the shape
 * a subclass returns from getBitmap. Subclasses only supply the mask. The whole composition
 * happens in onDraw on every frame, with a fresh view-sized bitmap each time.
 */
package com.lanbera.lib.customshapeimageview.meg7.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image through a mask: only where getBitmap() is opaque shows.
 */
public abstract class BaseImageView extends ImageView {
    protected Context mContext;

    public BaseImageView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public abstract Bitmap getBitmap();

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap.createBitmap throws on a zero width or height, so nothing is drawn until the view
        // is laid out and has an image.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) return;
        Bitmap content = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        super.onDraw(new Canvas(content));
        // The result has the mask's size and sits at the top left, so a mask smaller than the view
        // leaves the rest of the view blank.
        canvas.drawBitmap(applyMask(content, getBitmap()), 0, 0, null);
    }

    /**
     * The source stretched to the mask's size, kept only where the mask is opaque.
     */
    public static Bitmap applyMask(Bitmap source, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN multiplies each drawn pixel's alpha by the mask's alpha at that spot: mask alpha
        // 0 clears the pixel, 128 halves it and 255 keeps it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }
}
