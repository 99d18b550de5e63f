package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request.
 */
public final class d {
    d() { }
}
