/*
 * Shows a contact dialog with an email button, a close button and a "don't show again" checkbox.
 * Every click goes through onClick, which ends by dismissing the dialog. The checkbox writes its
 * state to preferences on each toggle.
 */
package com.lanbera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lanbera.R;
import com.lanbera.utils.PreferenceUtil;

public class ContactDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;

    public ContactDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.contact_us);
        setContentView(R.layout.dialog_contact);
        // Runs after setContentView, so the window is already set up and the dialog spans the full
        // screen width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CheckBox cbNotShow = findViewById(R.id.cb_not_show);
        cbNotShow.setOnCheckedChangeListener((button, checked) ->
                PreferenceUtil.setBooleanPreference(activity, "CONTACT_NOT_SHOW_AGAIN", checked));
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_contact) {
            // ACTION_SENDTO with "mailto:" is matched only by email apps. The subject is the app's
            // name.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no email app, the address is shown instead so the user can copy it by hand.
                Toast.makeText(activity, activity.getString(R.string.contact_email), Toast.LENGTH_LONG).show();
            }
        }
        // Runs for both buttons, and after the fallback toast.
        dismiss();
    }
}
