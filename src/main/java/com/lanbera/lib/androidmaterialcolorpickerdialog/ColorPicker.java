/*
 * Binds three seek bars and a preview view found inside the given view, and turns the bars'
 * progress into an opaque colour. onCreate must run first, because setColor, getColor and the
 * listener all read the bar fields it fills. setCallback can come at any time, and a null callback
 * is simply skipped. Every bar change, whether from the user or from setColor, repaints the
 * preview.
 */
package com.lanbera.lib.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.lanbera.R;

/**
 * Red, green and blue bars with a preview, laid in the sheet's rl_color_picker. The callback
 * hears the colours the user picks, not those set by setColor.
 */
public class ColorPicker implements SeekBar.OnSeekBarChangeListener {
    private final View view;
    private SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    private View colorPreview;
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, View view) {
        this.view = view;
    }

    public void onCreate() {
        colorPreview = view.findViewById(R.id.color_preview);
        redSeekBar = view.findViewById(R.id.red_seekbar);
        greenSeekBar = view.findViewById(R.id.green_seekbar);
        blueSeekBar = view.findViewById(R.id.blue_seekbar);
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Each setProgress that changes a value calls onProgressChanged with fromUser false, so the
     * preview follows but the callback stays silent.
     */
    public void setColor(int color) {
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
        // This is needed when all three bars already hold the new values: setProgress then sends
        // no change, and the preview would keep its old colour.
        colorPreview.setBackgroundColor(getColor());
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    private int getColor() {
        // Alpha is always 255, so bars at 255, 0 and 0 give Color.RED.
        return Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        colorPreview.setBackgroundColor(getColor());
        if (fromUser && callback != null) callback.onColorChosen(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
