/*
 * Scans external storage for image files once in onCreate and shows them in a three-column grid,
 * or shows a text when none are found. The adapter and the click listener index the same list, so
 * a tap at a position returns that file's path as the activity result and finishes. Leaving
 * without a tap sets no result.
 */
package com.lanbera.picture_picker.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbera.R;
import com.lanbera.comon.Utils;

import java.io.File;
import java.util.List;

/**
 * A grid of the images on the device; a tap returns the file's path in "ARG_LOGO".
 */
public class ImageSelectorActivity extends AppCompatActivity {

    public static Intent getIntent(Context context, int maxSelectNum, int mode, boolean isShow, boolean enablePreview, boolean enableCrop) {
        return new Intent(context, ImageSelectorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built on the main thread and stays fixed for the activity's life, so files
        // added later need a new launch.
        List<File> images = Utils.listFiles(Environment.getExternalStorageDirectory(), ".jpg", ".jpeg", ".png", ".webp");
        // Each cell is a third of the screen width; for example, 720 pixels give 240-pixel
        // squares.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is, so every field below is set again to clear
                // what the previous position left.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(ImageSelectorActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of each side, a sixteenth of the pixels: a 4000 by 3000
                // photo loads as 1000 by 750.
                options.inSampleSize = 4;
                // decodeFile gives null for an unreadable file, which leaves the cell empty
                // instead of showing the recycled image.
                imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position).getPath(), options));
                return imageView;
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("ARG_LOGO", images.get(position).getPath()));
            finish();
        });
        TextView empty = new TextView(this);
        empty.setText(R.string.no_file);
        // Only one of the two views is attached, so the empty text and the grid never show
        // together.
        setContentView(images.isEmpty() ? empty : gridView);
    }
}
