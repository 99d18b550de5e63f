/*
 * Runs the frame loop for a surface. While running is set, it locks the holder's canvas, lets the
 * owner draw unless paused, sleeps frameDelayMs, then posts the canvas. setRunning(true) must be
 * called before start, or run returns at once. Setting it false ends the loop after the current
 * frame.
 */
package com.beldanix.happybdaycakelite;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class DrawThread extends Thread {
    public long lastFrameTime;
    private boolean running;
    public int frameDelayMs;
    private boolean paused;
    private GameSurface owner;
    public SurfaceHolder surfaceHolder;
    public final Object lock = new Object();

    public DrawThread(SurfaceHolder holder, GameSurface panel) {
        running = false;
        surfaceHolder = holder;
        owner = panel;
        paused = false;
        frameDelayMs = 30;
    }

    public final void setRunning(boolean flag) {
        running = flag;
    }


    @Override
    @SuppressLint("WrongCall")
    public final void run() {
        while (running) {
            Canvas canvas = null;
            try {
                // Records when the current frame started, before the canvas is locked.
                lastFrameTime = System.currentTimeMillis();
                canvas = surfaceHolder.lockCanvas(null);
                if (!paused) {
                    // Any other code that synchronizes on the same holder waits until this frame
                    // has been drawn.
                    synchronized (surfaceHolder) {
                        owner.onDraw(canvas);
                    }
                }
                yield();
                try {
                    // The sleep happens while the canvas is locked, so each frame posts about
                    // frameDelayMs after drawing.
                    Thread.sleep(frameDelayMs);
                }
                catch (InterruptedException e) {

                }
            }
            finally {
                // lockCanvas can return null when the surface is not ready, so only a canvas that
                // was actually locked is posted.
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
