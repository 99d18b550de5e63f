/*
 * Ad listener for the startup ad view; both callbacks only defer to the base class, so loading
 * success or failure triggers no app action.
 */
package com.beldanix.happybdaycakelite;

final class AdStatusListener extends com.google.android.gms.ads.AdListener {
    final StartupAnimationListener owner;

    AdStatusListener(StartupAnimationListener listener) {
        owner = listener;
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public final void onAdFailedToLoad(int code) {
        super.onAdFailedToLoad(code);
    }
}
