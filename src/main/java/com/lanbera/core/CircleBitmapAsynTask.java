/*
 * Runs as an AsyncTask. doInBackground decodes the image off the main thread and crops it to a
 * circle, and onPostExecute passes a non-null result to the OnCallback on the main thread. The
 * Activity is used only for its ContentResolver.
 */
package com.lanbera.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the image at the Uri and hands back its centred circle on a transparent square.
 */
public class CircleBitmapAsynTask extends AsyncTask<Uri, Void, Bitmap> {
    private final OnCallback onCallback;
    private final Activity activity;

    public CircleBitmapAsynTask(OnCallback onCallback, Activity activity) {
        this.onCallback = onCallback;
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        // Only the first Uri is used. The stream is closed once decoding ends.
        try (InputStream in = activity.getContentResolver().openInputStream(uris[0])) {
            Bitmap source = BitmapFactory.decodeStream(in);
            // Data that BitmapFactory cannot decode gives null, and then no callback runs.
            if (source == null) return null;
            // The side of the square is the shorter edge, so the circle fits inside the image.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Draws an opaque disc first. It acts as the mask for the next draw.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // With SRC_IN, the source pixels are kept only where the disc was drawn. Outside it,
            // the square stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The negative offsets centre the source on the square. A 400x300 image gives size 300
            // and offsets (-50, 0), cutting 50 pixels from each side.
            canvas.drawBitmap(source, -(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f, paint);
            return circle;
        } catch (IOException e) {
            Log.d("CircleBitmapAsynTask", "read: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed read is dropped silently, so the caller gets no call at all rather than a null.
        if (bitmap != null) onCallback.onResult(bitmap);
    }

    public interface OnCallback {
        void onResult(Bitmap bitmap);
    }
}
