/*
 * Shows an AlertDialog with a positive button labelled by the caller and a cancel button. Only the
 * positive button calls the listener, which it reads when tapped.
 */
package com.lanbera.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.lanbera.R;

/**
 * A yes/cancel question. The listener may be set after show(); it is read when Yes is tapped.
 */
public class ConfirmDialog {
    private final Context context;
    private onListener listener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message, String yes) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> {
                    // With no listener, Yes only closes the dialog.
                    if (listener != null) listener.onYes();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    public interface onListener {
        void onYes();
    }
}
