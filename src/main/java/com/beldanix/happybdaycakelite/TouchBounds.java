/*
 * Holds a touchable rectangle, four extra margins and an enabled flag, and the rectangle can be
 * shifted in place. bounds starts null, so setBounds or setBoundsWithExtras must be called before
 * any other method that reads bounds, or that method throws a NullPointerException.
 */
package com.beldanix.happybdaycakelite;

import android.graphics.Rect;

/**
 * Control everything about the size, position and state of a touchable Rect.
 */

final class TouchBounds {

    private Rect bounds;
    private int extraX;
    private int extraY;
    private int extraW;
    private int extraH;
    /**
     * The flag is a boxed Boolean, so setEnabled(null) is accepted and getEnabled then returns
     * null.
     */
    private Boolean enabled = true;

    public TouchBounds() {
        extraW = 0;
    }

    public final Boolean getEnabled() {
        return enabled;
    }

    /**
     * Moves top and bottom together, so the height is kept. For example, top 10 and bottom 50 with
     * an offset of 5 become 15 and 55, and the height stays 40.
     */
    public final void offsetVertically(int offset) {
        bounds.top += offset;
        bounds.bottom += offset;
    }

    /**
     * Creates a new Rect each time, so a Rect fetched earlier from getBounds does not follow later
     * calls.
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    public final void setBoundsWithExtras(int left, int top, int right, int bottom, int xExt, int yExt, int wExt, int hExt) {
        setBounds(left, top, right, bottom);
        extraX = xExt;
        extraY = yExt;
        extraW = wExt;
        extraH = hExt;
    }

    public final void setEnabled(Boolean newVal) {
        enabled = newVal;
    }

    public final int getHeight() {
        return bounds.height();
    }


    public final void offsetHorizontally(int offset) {
        bounds.left += offset;
        bounds.right += offset;
    }

    public final int getWidth() {
        return bounds.width();
    }

    /**
     * Returns the live Rect rather than a copy, so changing it changes these bounds.
     */
    public final Rect getBounds() {
        return bounds;
    }

    public final int getExtraX() {
        return extraX;
    }

    public final int getExtraY() {
        return extraY;
    }

    public final int getExtraW() {
        return extraW;
    }

    public final int getExtraH() {
        return extraH;
    }
}
