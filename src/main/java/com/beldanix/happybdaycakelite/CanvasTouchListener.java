/*
 * Forwards every touch on a view to the owning surface's gesture detector and returns whatever
 * that detector reports as consumed.
 */
package com.beldanix.happybdaycakelite;

import android.view.MotionEvent;
import android.view.View;

final class CanvasTouchListener implements android.view.View.OnTouchListener {
    final GameSurface owner;

    CanvasTouchListener(GameSurface gameSurface) {
        owner = gameSurface;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return owner.gestureDetector.onTouchEvent(motionEvent);
    }
}
