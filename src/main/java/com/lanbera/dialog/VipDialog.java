/*
 * show builds an AlertDialog each time it is called. The product details come in at construction,
 * and the buy button passes them to the listener unchanged.
 */
package com.lanbera.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.lanbera.R;

/**
 * What VIP gives, the product's title and price when the store gave them, and a buy button.
 */
public class VipDialog {
    private final Activity activity;
    private final SkuDetails skuDetails;
    private final BuyVipPackageDialogListener listener;

    public VipDialog(Activity activity, SkuDetails skuDetails, BuyVipPackageDialogListener listener) {
        this.activity = activity;
        this.skuDetails = skuDetails;
        this.listener = listener;
    }

    public void show() {
        String message = activity.getString(R.string.vip_benefits);
        // Without details from the store, only the benefits text is shown.
        if (skuDetails != null) {
            message += "\n\n" + skuDetails.getTitle() + ": " + skuDetails.getPrice();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_title)
                .setIcon(R.drawable.ic_vip)
                .setMessage(message)
                .setPositiveButton(R.string.buy, (dialog, which) -> listener.setUpBilling(skuDetails))
                .setNegativeButton(R.string.close, null)
                .show();
    }

    public interface BuyVipPackageDialogListener {
        void setUpBilling(SkuDetails skuDetails);
    }
}
