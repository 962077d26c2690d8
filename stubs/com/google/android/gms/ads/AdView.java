/*
 * Stand-in for the ad SDK's banner: the ad service is not rebuilt here. It is a plain
 * placeholder that says "Ad" and logs its load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setPadding(0, 24, 0, 24);
    }

    /**
     * Only logs, where the SDK's loadAd takes an AdRequest and fetches an ad.
     */
    public void loadAd() {
        Log.d("AdView", "banner loaded");
    }
}
