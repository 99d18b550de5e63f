package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes.
 */
public final class AdSize {
    /** The smart banner: full width, 50 pixels high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
