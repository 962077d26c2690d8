package com.lanbera.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;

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
        try {
            Bitmap source = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uris[0]);
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return circle;
        } catch (IOException e) {
            Log.d("CircleBitmapAsynTask", "read: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) onCallback.onResult(bitmap);
    }

    public interface OnCallback {
        void onResult(Bitmap bitmap);
    }
}
