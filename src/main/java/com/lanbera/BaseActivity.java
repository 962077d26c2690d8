/*
 * Base screen class: it keeps one progress dialog at a time, forwards permission results to
 * EasyPermissions, and caches the VIP state in preferences under VIP_STATE. Billing runs in a set
 * order: initDataSku sets the product id list, initIapHelper connects and refreshes the cached
 * state and the product details, then launchIAP starts a purchase whose result arrives in
 * onPurchasesUpdated. Every VIP change goes through saveVipState, which stores it and calls
 * checkViewWhenPaid on the UI thread. The ad methods read only the cached state.
 */
package com.lanbera;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RewardedAd;
import com.lanbera.utils.PreferenceUtil;

import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * What every screen shares: the progress dialog, permission results, the VIP state kept from
 * billing, and the ads shown to users who are not VIP.
 */
public class BaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String VIP_STATE = "VIP_STATE";
    /**
     * Static, so the full-screen first-page ad shows at most once per process, on whichever screen
     * asks first.
     */
    private static boolean fullAdShown = false;

    protected Context mContext;
    protected Long openTime;
    protected SkuDetails skuDetails;
    private List<String> skuList;
    private BillingClient billingClient;
    private ProgressDialog progressDialog;
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Releases the connection opened by initIapHelper; screens that never called it have a
        // null client.
        if (billingClient != null) billingClient.endConnection();
        super.onDestroy();
    }

    public void showDialog(String message) {
        // Dismissing first keeps one dialog per screen, so a second call replaces the first dialog
        // instead of stacking another.
        dismissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static Integer checkVipState(Context context) {
        // Before anything is saved this returns the default STATE_UNKNOW, which checkVip treats
        // the same as normal.
        return PreferenceUtil.getIntPreference(context, VIP_STATE, PreferenceUtil.STATE_UNKNOW);
    }

    public static boolean checkVip(Context context) {
        return checkVipState(context) == PreferenceUtil.STATE_VIP;
    }

    public void initDataSku() {
        // Must run before initIapHelper, whose product query reads skuList.
        skuList = Collections.singletonList(getString(R.string.vip_sku));
    }

    /**
     * Asks billing for the owned purchases and the VIP product. A store that can't be reached
     * leaves a known state as it is and makes an unknown one normal.
     */
    public void initIapHelper() {
        // Pending purchases are enabled, but isVipPurchase still counts only those in state
        // PURCHASED.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d("BaseActivity", "billing setup: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (checkVipState(mContext) == PreferenceUtil.STATE_UNKNOW) {
                        saveVipState(PreferenceUtil.STATE_NORMAL);
                    }
                    return;
                }
                // Owned purchases decide the state outright: an empty list, or one with no
                // purchased VIP item, saves NORMAL even over a cached VIP. For example, a list
                // holding only a pending VIP purchase gives paid false.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                    boolean paid = false;
                    for (Purchase purchase : purchases) {
                        paid |= isVipPurchase(purchase);
                    }
                    saveVipState(paid ? PreferenceUtil.STATE_VIP : PreferenceUtil.STATE_NORMAL);
                });
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
                // The first detail returned for the single VIP sku is kept for launchIAP; a null
                // or empty list leaves skuDetails as it was.
                billingClient.querySkuDetailsAsync(params, (result, list) -> {
                    if (list != null && !list.isEmpty()) skuDetails = list.get(0);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("BaseActivity", "billing disconnected");
            }
        });
    }

    public void launchIAP() {
        // Until the detail query has returned, or when initIapHelper was never called, no purchase
        // can start and the user only sees a toast.
        if (billingClient == null || skuDetails == null) {
            Toast.makeText(this, R.string.store_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed flows and a null list change nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases) {
            if (!isVipPurchase(purchase)) continue;
            // Only unacknowledged purchases are acknowledged; the VIP state is saved at once
            // without waiting for the acknowledgement, whose result is only logged.
            if (!purchase.isAcknowledged() && billingClient != null) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, result -> Log.d("BaseActivity", "acknowledged: " + result.getResponseCode()));
            }
            saveVipState(PreferenceUtil.STATE_VIP);
        }
    }

    private boolean isVipPurchase(Purchase purchase) {
        // Both checks must hold: the purchase is completed, not pending, and its sku list holds
        // the vip_sku string.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getSkus().contains(getString(R.string.vip_sku));
    }

    private void saveVipState(int state) {
        PreferenceUtil.setIntPreference(this, VIP_STATE, state);
        // Posted so checkViewWhenPaid always runs on the UI thread, whatever thread saved the
        // state.
        runOnUiThread(this::checkViewWhenPaid);
    }

    /**
     * Public and non-final so a screen can override it to update its views after a VIP change;
     * here it only logs.
     */
    public void checkViewWhenPaid() {
        Log.d("BaseActivity", "checkViewWhenPaid vip " + checkVip(this));
    }

    public void initAdsSmartBanner(RelativeLayout adMobView) {
        if (adMobView == null || checkVip(this)) return;
        AdView adView = new AdView(this);
        // Clears the container first, so calling this again swaps in a fresh banner instead of
        // adding a second one.
        adMobView.removeAllViews();
        adMobView.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        adView.loadAd();
    }

    public void initAdsFullFirstPage() {
        if (fullAdShown || checkVip(this)) return;
        // Set before the load starts, so a second call made while the ad is still loading is
        // skipped too.
        fullAdShown = true;
        InterstitialAd.load(this, ad -> ad.show(this));
    }

    public void loadRewardAd() {
        if (checkVip(this)) return;
        RewardedAd.load(this, ad -> rewardedAd = ad);
    }

    public void showRewardAds() {
        // Without a preloaded ad, one is loaded and shown at once; either way exportIntro runs as
        // the reward callback.
        if (rewardedAd == null) {
            RewardedAd.load(this, ad -> ad.show(this, this::exportIntro));
            return;
        }
        rewardedAd.show(this, this::exportIntro);
        // A rewarded ad shows only once, so it is dropped and the next call loads a new one.
        rewardedAd = null;
    }

    /**
     * Public so a screen can override it with the action the reward unlocks; here it only logs.
     */
    public void exportIntro() {
        Log.d("BaseActivity", "exportIntro");
    }
}
