package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: a() when an ad loaded, a(code) when one failed.
 */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}
