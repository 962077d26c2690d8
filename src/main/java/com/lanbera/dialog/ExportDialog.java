/*
 * Sets up three radio choices from the template's VIP flags and the user's VIP state, and a "cut
 * music" checkbox. Export or Cancel dismisses the dialog. Only Export with a checked choice passes
 * the choice's index and the checkbox state to the listener.
 */
package com.lanbera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanbera.R;
import com.lanbera.models.RemoteModel;
import com.lanbera.models.VipModel;

/**
 * Export choices: Normal (0), HD (1) and Full HD (2). A choice the template keeps for VIP users is
 * disabled for the others; HD and Full HD tell other users that they come after an ad.
 */
public class ExportDialog extends Dialog implements View.OnClickListener {
    /**
     * A choice's index in this array is the type passed to onYes.
     */
    private static final int[] TYPES = {R.id.ra_normal, R.id.ra_hd, R.id.ra_full_hd};
    private final RadioGroup rgType;
    private final CheckBox cbCutMusic;
    private onListener listener;

    public ExportDialog(Activity activity, RemoteModel remoteModel, boolean isVip) {
        super(activity);
        setTitle(R.string.export);
        setContentView(R.layout.dialog_export);
        rgType = findViewById(R.id.rg_type);
        cbCutMusic = findViewById(R.id.cb_cut_music);
        // A template without VIP flags gets a default VipModel, so the loop never reads null.
        VipModel vip = remoteModel.vip == null ? new VipModel() : remoteModel.vip;
        boolean[] vipOnly = {vip.normal, vip.hd, vip.fullHd};
        // Runs from Full HD down to Normal. Each setChecked in the RadioGroup replaces the
        // previous one, so the lowest enabled choice ends up checked. For a non-VIP user with only
        // HD reserved: Full HD is checked, HD is disabled, then Normal is checked. If every choice
        // is reserved, none is checked.
        for (int type = TYPES.length - 1; type >= 0; type--) {
            RadioButton button = findViewById(TYPES[type]);
            if (isVip) {
                button.setChecked(true);
            } else if (vipOnly[type]) {
                button.setEnabled(false);
                button.append(activity.getString(R.string.vip_only));
            } else {
                button.setChecked(true);
                // Normal (type 0) never gets the ad note.
                if (type > 0) button.append(activity.getString(R.string.watch_ad));
            }
        }
        findViewById(R.id.btn_export).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first still leaves the views readable for the checks below.
        dismiss();
        int type = -1;
        for (int i = 0; i < TYPES.length; i++) {
            // Stays -1 when nothing is checked. This happens when every choice is VIP-only.
            if (TYPES[i] == rgType.getCheckedRadioButtonId()) type = i;
        }
        // Cancel also comes here, but only Export with a valid type reaches the listener.
        if (v.getId() == R.id.btn_export && type >= 0 && listener != null) {
            listener.onYes(type, cbCutMusic.isChecked());
        }
    }

    public interface onListener {
        void onYes(int type, boolean isCutMusic);
    }
}
