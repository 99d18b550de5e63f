package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.beldanix.render.ScreenScale;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /** Microphone input: noise of the given amplitude; counts the reads. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final AtomicInteger reads = new AtomicInteger();
        final Random random = new Random(1);
        volatile int amplitude;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            reads.incrementAndGet();
            for (int i = 0; i < size; i++) {
                data[offset + i] = (short) (amplitude == 0 ? 0 : random.nextInt(2 * amplitude) - amplitude);
            }
            try {
                Thread.sleep(5); // real time: the app's clock advances only with the frames drawn
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    ActivityController<HappyBirthdayCakeLite> app;
    HappyBirthdayCakeLite activity;
    GameSurface surface;
    Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    @Before
    public void startApp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        app = Robolectric.buildActivity(HappyBirthdayCakeLite.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = app.get();
        surface = activity.cakeController;
        surface.surfaceCreated(surface.getHolder());
    }

    @After
    public void stopApp() {
        app.destroy();
        ShadowAudioRecord.clearSource();
    }

    static void tap(GameSurface surface, int layoutX, int layoutY) {
        int x = ScreenScale.scaleX(layoutX);
        int y = ScreenScale.scaleY(layoutY);
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws frames as the draw thread would, for about ms milliseconds. */
    void frames(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            surface.onDraw(screen);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    boolean titleArtDrawn() {
        // The birthday title placeholder is 230 x 125.
        return shadowOf(screen).getDescription().contains("taken from Rect(0, 0 - 230, 125)");
    }

    @Test
    public void blowingIntoTheMicrophoneBlowsOutTheCandle() {
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        tap(surface, 240, 287);
        assertFalse(surface.isMenuShowing());
        assertFalse(activity.recordingFailed);
        frames(300);
        microphone.amplitude = 12000;
        frames(1500);
        assertFalse(AppPreferences.candleNeverBlownOut);
        assertTrue(titleArtDrawn());
        int reads = microphone.reads.get();
        SystemClock.sleep(200);
        assertEquals(reads, microphone.reads.get());
    }

    @Test
    public void quietInputLeavesTheCandleLit() {
        ShadowAudioRecord.setSource(new Microphone());
        tap(surface, 240, 287);
        frames(1500);
        assertTrue(AppPreferences.candleNeverBlownOut);
        assertFalse(titleArtDrawn());
    }

    @Test
    public void blowArrowExplainsBlowingOrBlowsWhenTheMicrophoneFailed() {
        ShadowAudioRecord.setSource(new Microphone());
        tap(surface, 240, 287);
        frames(100);
        tap(surface, 245, 759);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.dialogRequested);
        assertTrue(activity.isAnyDialogShowing());
        surface.setBlowing(true);
        frames(1000);
        assertTrue(AppPreferences.candleNeverBlownOut);

        activity.dismissAllDialogs();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.dialogRequested);

        activity.recordingFailed = true;
        tap(surface, 245, 759);
        frames(1000);
        assertFalse(AppPreferences.candleNeverBlownOut);
    }
}
