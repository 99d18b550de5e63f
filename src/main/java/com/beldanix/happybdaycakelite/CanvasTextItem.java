/*
 * Canvas-drawn text button: a label centred over one of two sprites, chosen by the selected flag,
 * with hit testing against the selected sprite's rectangle. The label is measured once when the
 * item is built, and each draw shifts the chosen sprite by a horizontal offset and then restores
 * it.
 */
package com.beldanix.happybdaycakelite;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.beldanix.render.AnimatedSprite;
import com.beldanix.render.BitmapFont;

final class CanvasTextItem {
    private GameSurface owner;
    public String label;

    public Boolean selected;
    private AnimatedSprite selectedShape;
    private AnimatedSprite normalShape;
    private BitmapFont renderer;
    private Rect labelBounds;
    private Boolean visible = true;

    public CanvasTextItem(String content, AnimatedSprite unselectedShape, AnimatedSprite selectedshape, GameSurface owner, BitmapFont fontRenderer) {
        this.owner = owner;
        selected = false;
        label = content;
        renderer = fontRenderer;

        // Compute label text bounds
        Canvas c = new Canvas();
        // Lays the label out on a canvas with no bitmap only to get its bounds; the copy lets
        // later draws centre the text without measuring again.
        Rect boundRect = renderer.layoutText(c, label, 0, 0, true);
        labelBounds = new Rect(boundRect);

        // Shapes drawn for the normal and selected states
        normalShape = unselectedShape;
        selectedShape = selectedshape;
    }

    public final Boolean hitTest(int x, int y) {
        if (!visible) {
            return false;
        }

        // Both states are hit-tested against the selected shape's rectangle, and the draw offset
        // is not applied here.
        if (selectedShape.destRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    public final void draw(Canvas canvas, int xOffset) {
        if (visible) {
            if (selected) {
                // The offset is added to the shared sprite rectangle and subtracted after drawing,
                // so the sprite's stored position is the same between frames.
                selectedShape.destRect.left += xOffset;
                selectedShape.destRect.right += xOffset;

                // Requires owner.drawThread to be set.
                selectedShape.draw(canvas, owner.drawThread.lastFrameTime);

                selectedShape.destRect.left -= xOffset;
                selectedShape.destRect.right -= xOffset;
            } else {
                normalShape.destRect.left += xOffset;
                normalShape.destRect.right += xOffset;

                normalShape.draw(canvas, owner.drawThread.lastFrameTime);

                normalShape.destRect.left -= xOffset;
                normalShape.destRect.right -= xOffset;
            }

            int textPixelWidth = labelBounds.width();

            // Example: with rectangle left 100 and width 200, text width 80 and offset 10, left is
            // 100 + 10 + 60 = 170.
            int left = selectedShape.destRect.left + xOffset + (selectedShape.destRect.width() - textPixelWidth) / 2;
            int top = selectedShape.destRect.top + (selectedShape.destRect.height() - labelBounds.height()) / 2;
            renderer.drawText(canvas, label, left, top);
        }
    }

    public final void setVisible(Boolean value) {
        visible = value;
    }
}
