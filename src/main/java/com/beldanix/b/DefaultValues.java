package com.beldanix.b;

/**
 * Window types for Window, and the analyzer's default.
 */
public final class DefaultValues {
    public static final int BLACKMAN_HARRIS = 1;
    public static final int GAUSSIAN = 2;
    public static final int NO_WINDOW = 3;
    public static final int EXPONENTIAL_WINDOW = 4;
    public static final int WINDOW_TYPE = BLACKMAN_HARRIS;

    private DefaultValues() { }
}
