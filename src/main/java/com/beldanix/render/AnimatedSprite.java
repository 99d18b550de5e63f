package com.beldanix.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A sprite sheet of frameCount cells laid out in cols columns, played at fps frames a second.
 * A looping sprite wraps (or bounces, in ping-pong mode); a sprite played once stops at its last
 * frame, or at frame 0 when reverse is set.
 */
public final class AnimatedSprite {
    /** Position 5 of configure: loop, or play once. */
    public static final boolean LOOP = true;
    public static final boolean PLAY_ONCE = false;
    /** Position 6: start reversed, or forward. */
    public static final boolean REVERSED = true;
    public static final boolean NOT_REVERSED = false;
    /** Position 7: ping-pong, or not. */
    public static final boolean PING_PONG = true;
    public static final boolean NO_PING_PONG = false;
    /** Position 8: filter the bitmap when scaling, or not. */
    public static final boolean FILTER = true;
    public static final boolean NO_FILTER = false;

    /** A gap longer than this restarts the clock instead of skipping frames. */
    private static final long MAX_GAP_MS = 250;

    public Rect destRect;
    public boolean reverse;
    public int direction = PlaybackDirection.FORWARD;

    private Bitmap sheet;
    private int fps;
    private int frameCount;
    private int cols;
    private boolean loop;
    private boolean pingPong;
    private final Paint paint = new Paint();
    private int currentFrame;
    private long lastTime;

    public AnimatedSprite() {
    }

    public AnimatedSprite(AnimatedSprite other) {
        configure(other.sheet, other.fps, other.frameCount, other.cols, other.loop, other.reverse, other.pingPong,
                other.paint.isFilterBitmap());
        destRect = other.destRect == null ? null : new Rect(other.destRect);
    }

    public final void configure(Bitmap sheet, int fps, int frameCount, int cols, boolean loop, boolean reverse,
            boolean pingPong, boolean filter) {
        this.sheet = sheet;
        this.fps = fps;
        this.frameCount = frameCount;
        this.cols = cols;
        this.loop = loop;
        this.reverse = reverse;
        this.pingPong = pingPong;
        paint.setFilterBitmap(filter);
        currentFrame = 0;
        lastTime = 0;
    }

    public final void draw(Canvas canvas, long time) {
        advance(time);
        drawFrame(canvas, currentFrame);
    }

    /** Steps as many frames as have passed since the last call. */
    public final void advance(long time) {
        long elapsed = time - lastTime;
        if (lastTime == 0 || elapsed > MAX_GAP_MS) {
            lastTime = time;
            return;
        }
        long steps = elapsed * fps / 1000;
        if (steps > 0) {
            lastTime += steps * 1000 / fps;
            for (long i = 0; i < steps; i++) {
                step();
            }
        }
    }

    private void step() {
        int last = frameCount - 1;
        if (reverse) {
            if (currentFrame > 0) {
                currentFrame--;
            } else if (loop) {
                currentFrame = last;
            }
        } else if (pingPong && loop) {
            if (direction == PlaybackDirection.FORWARD) {
                if (currentFrame < last) {
                    currentFrame++;
                } else {
                    direction = PlaybackDirection.BACKWARD;
                    currentFrame = Math.max(last - 1, 0);
                }
            } else if (currentFrame > 0) {
                currentFrame--;
            } else {
                direction = PlaybackDirection.FORWARD;
                currentFrame = Math.min(1, last);
            }
        } else if (currentFrame < last) {
            currentFrame++;
        } else if (loop) {
            currentFrame = 0;
        }
    }

    public final void drawFrame(Canvas canvas, int frame) {
        drawFrameInto(canvas, frame, destRect);
    }

    public final void drawFrameInto(Canvas canvas, int frame, Rect rect) {
        int rows = (frameCount + cols - 1) / cols;
        int cellWidth = sheet.getWidth() / cols;
        int cellHeight = sheet.getHeight() / rows;
        int left = (frame % cols) * cellWidth;
        int top = (frame / cols) * cellHeight;
        canvas.drawBitmap(sheet, new Rect(left, top, left + cellWidth, top + cellHeight), rect, paint);
    }

    public final int getCurrentFrame() {
        return currentFrame;
    }

    public final void setCurrentFrame(int frame) {
        currentFrame = frame;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final Bitmap getSheet() {
        return sheet;
    }
}
