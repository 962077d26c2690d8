/*
 * Three NumberPickers side by side. Every value change, and every setMax and setTime step, calls
 * updateRanges, which recomputes how far minutes and seconds may go given the current hour and
 * minute.
 */
package com.lanbera.custom_view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour, minute and second pickers that can't go past a maximum time.
 */
public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    /**
     * All zero until setMax is called, so every picker is fixed at 0 until then.
     */
    private int maxHour, maxMinute, maxSecond;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        hourPicker = addPicker(context);
        minutePicker = addPicker(context);
        secondPicker = addPicker(context);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // Each change re-clamps the smaller units.
        picker.setOnValueChangedListener((p, oldValue, newValue) -> updateRanges());
        // Weight 1 with zero width gives the three pickers equal widths.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setMax(int hour, int minute, int second) {
        maxHour = hour;
        maxMinute = minute;
        maxSecond = second;
        updateRanges();
    }

    /**
     * Each unit is set only after updateRanges has fitted its range. With maximum 1:30:15,
     * setTime(1, 45, 0) sets hour 1, caps minutes at 30, and the 45 is clamped to 30.
     */
    public void setTime(int hour, int minute, int second) {
        hourPicker.setValue(hour);
        updateRanges();
        minutePicker.setValue(minute);
        updateRanges();
        secondPicker.setValue(second);
    }

    /**
     * Minutes and seconds run to 59, except at the maximum hour (and minute), where they stop at
     * the maximum.
     */
    private void updateRanges() {
        hourPicker.setMaxValue(maxHour);
        // Example: with maximum 2:10:05 and hour 2, minutes stop at 10. Seconds stop at 5 only
        // when the minute is also 10.
        boolean lastHour = hourPicker.getValue() == maxHour;
        minutePicker.setMaxValue(lastHour ? maxMinute : 59);
        boolean lastMinute = lastHour && minutePicker.getValue() == maxMinute;
        secondPicker.setMaxValue(lastMinute ? maxSecond : 59);
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public int getCurrentSecond() {
        return secondPicker.getValue();
    }
}
