package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes.
 */
public final class f {
    /** The smart banner: full width, 50 pixels high. */
    public static final f g = new f(50);

    final int height;

    private f(int height) {
        this.height = height;
    }
}
