/*
 * Stand-in for the ad SDK's load callback: the ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * The SDK's class is abstract and also has onAdFailedToLoad.
 */
public interface AdLoadCallback<T> {
    void onAdLoaded(T ad);
}
