package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request builder.
 */
public final class e {
    public final d a() {
        return new d();
    }
}
