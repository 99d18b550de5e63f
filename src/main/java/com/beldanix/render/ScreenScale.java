package com.beldanix.render;

/**
 * Scales coordinates of the 480 x 800 layout to the real screen, which the activity sets.
 */
public final class ScreenScale {
    public static int screenWidth = 480;
    public static int screenHeight = 800;

    private ScreenScale() { }

    public static int scaleX(int x) {
        return x * screenWidth / 480;
    }

    public static int scaleY(int y) {
        return y * screenHeight / 800;
    }
}
