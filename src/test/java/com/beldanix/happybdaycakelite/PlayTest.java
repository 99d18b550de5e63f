package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.beldanix.a.MusicPlayer;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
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
            LockSupport.parkNanos(5_000_000L);     // samples arrive over time
            return size;
        }
    }

    TestApp app;

    @Before
    public void startApp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        app = new TestApp();
    }

    @After
    public void stopApp() {
        app.destroy();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Draws frames as the draw thread would, for about ms milliseconds. The sprites run on the
     * wall clock; the host's clock (media, looper) is moved in step.
     */
    void frames(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            app.surface.onDraw(app.screen);
            TestApp.idle();
            LockSupport.parkNanos(10_000_000L);
            SystemClock.sleep(10);
        }
    }

    boolean titleArtDrawn() {
        // The birthday title placeholder is 230 x 125.
        return shadowOf(app.screen).getDescription().contains("taken from Rect(0, 0 - 230, 125)");
    }

    @Test
    public void blowingIntoTheMicrophoneBlowsOutTheCandle() {
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        app.tap(240, 287);
        assertFalse(app.surface.isMenuShowing());
        assertFalse(app.activity.recordingFailed);
        frames(300);
        microphone.amplitude = 12000;
        frames(1500);
        assertFalse(AppPreferences.candleNeverBlownOut);
        assertTrue(titleArtDrawn());
        int reads = microphone.reads.get();
        LockSupport.parkNanos(200_000_000L);
        assertEquals(reads, microphone.reads.get());
    }

    @Test
    public void quietInputLeavesTheCandleLit() {
        ShadowAudioRecord.setSource(new Microphone());
        app.tap(240, 287);
        frames(1500);
        assertTrue(AppPreferences.candleNeverBlownOut);
        assertFalse(titleArtDrawn());

        // The back key stops the music and returns to the title screen.
        assertTrue(MusicPlayer.isPlaying());
        app.activity.onBackPressed();
        assertTrue(app.surface.isMenuShowing());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void blowArrowExplainsBlowingOrBlowsWhenTheMicrophoneFailed() {
        ShadowAudioRecord.setSource(new Microphone());
        app.tap(240, 287);
        frames(100);
        app.tap(245, 759);
        TestApp.idle();
        assertTrue(app.activity.dialogRequested);
        assertTrue(app.activity.isAnyDialogShowing());
        app.surface.setBlowing(true);
        frames(1000);
        assertTrue(AppPreferences.candleNeverBlownOut);

        app.activity.dismissAllDialogs();
        TestApp.idle();
        assertFalse(app.activity.dialogRequested);

        app.activity.recordingFailed = true;
        app.tap(245, 759);
        frames(1000);
        assertFalse(AppPreferences.candleNeverBlownOut);
    }

    @Test
    public void everyEnvelopeRunBeginsClosedAndOpensOnATap() {
        ShadowAudioRecord.setSource(new Microphone());
        app.activity.showDialog(2);     // Personal Greeting
        TestApp.writeHandwritten((AlertDialog) ShadowDialog.getLatestDialog(), "See you at noon Kai");
        for (int run = 1; run <= 3; run++) {
            app.tap(240, 287);          // Play
            frames(800);
            assertNull(TestApp.shownAlert("See you at noon Kai"));
            app.tap(240, 600);          // the envelope
            frames(800);
            AlertDialog card = TestApp.shownAlert("See you at noon Kai");
            assertNotNull(card);
            card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.activity.onBackPressed();
            frames(800);                // the title's buttons slide in
        }
    }
}
