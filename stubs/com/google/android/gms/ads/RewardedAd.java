/*
 * Stand-in for the ad SDK's rewarded ad: the ad service is not rebuilt here. It loads at once,
 * shows the same placeholder as InterstitialAd and grants the reward when it is closed.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedAd {

    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward();
    }

    public static void load(Context context, AdLoadCallback<RewardedAd> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Rewards on any close, not only when the SDK reports a reward earned.
        InterstitialAd.showPlaceholder(activity, () -> {
            Log.d("RewardedAd", "reward earned");
            listener.onUserEarnedReward();
        });
    }
}
