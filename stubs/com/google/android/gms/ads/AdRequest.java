package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request and its builder.
 */
public final class AdRequest {
    AdRequest() { }

    public static final class Builder {
        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
