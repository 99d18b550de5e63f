/*
 * Turns horizontal flings into a scroll speed on the owning surface, and ignores them while the
 * surface is snapping. Vertical speed is not used. It always returns false, so the fling is never
 * reported as consumed.
 */
package com.beldanix.happybdaycakelite;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.beldanix.render.ScreenScale;

public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final GameSurface owner;

    public FlingListener(GameSurface gameSurface) {
        owner = gameSurface;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (!owner.snapping)
        {
            if (velocityX == 0.0F)
                return false;
            // The direction is +1 or -1, the sign of velocityX.
            int direction = (int)(velocityX / Math.abs(velocityX));
            // A fling at 450 px/s gives 45. One at 5 px/s gives 0, which is replaced by the
            // direction so the speed keeps its sign.
            owner.scrollVelocity = (int)(velocityX / 10F);
            if (owner.scrollVelocity == 0)
                owner.scrollVelocity = direction;
            // Capped at the scaled 80 in magnitude. A fling at -2000 px/s gives -200, which
            // becomes -scaleX(80).
            if (Math.abs(owner.scrollVelocity) > ScreenScale.scaleX(80))
                owner.scrollVelocity = ScreenScale.scaleX(80) * direction;
            // Raised to the scaled value of 20 at least, keeping the sign.
            if (Math.abs(owner.scrollVelocity) < ScreenScale.scaleX(20))
                owner.scrollVelocity = ScreenScale.scaleX(20) * direction;
        }
        return false;
    }
}
