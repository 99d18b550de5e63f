package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: onAdLoaded when an ad loaded, onAdFailedToLoad when one
 * failed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
