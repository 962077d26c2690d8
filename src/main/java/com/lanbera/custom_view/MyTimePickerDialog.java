/*
 * Builds a dialog around a TimePicker. The constructor sets the maximum before the starting time,
 * and the positive button reads the picker's values at the moment it is tapped and passes them to
 * OnTimeSetListener.onTimeSet.
 */
package com.lanbera.custom_view;

import android.app.AlertDialog;
import android.content.Context;

import com.lanbera.R;

/**
 * Picks a time of hours, minutes and seconds up to a maximum; OK hands it to the listener.
 */
public class MyTimePickerDialog extends AlertDialog {

    public MyTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute,
                              int second, boolean is24HourView, int maxHour, int maxMinute, int maxSecond) {
        super(context, theme);
        TimePicker timePicker = new TimePicker(context);
        // Must come first: NumberPicker clamps setValue to its range, which is 0 until setMax
        // raises it, so an earlier setTime would end at 0.
        timePicker.setMax(maxHour, maxMinute, maxSecond);
        timePicker.setTime(hourOfDay, minute, second);
        setView(timePicker);
        // The values are read when the button is tapped, not when the dialog is built.
        setButton(BUTTON_POSITIVE, context.getString(R.string.done), (dialog, which) ->
                callBack.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), timePicker.getCurrentSecond()));
        // Cancel only closes the dialog, and the listener is not called.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> dismiss());
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }
}
