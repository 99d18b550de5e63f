/*
 * Plays the cake end to end: a scripted microphone feeds the recorder, a sound pool shadow tracks
 * stream ids, and frames() draws the surface on the test thread while the real and emulated clocks
 * advance together. The tests check that loud input blows out the candle and stops microphone
 * reads, and that quiet input does not. They also check that Back stops sounds and music and waits
 * for a frame in progress, that the blow arrow explains or blows depending on whether recording
 * failed, and that the envelope starts closed on each play.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import com.beldanix.a.MusicPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /** Microphone input: noise of the given amplitude; counts the reads. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final AtomicInteger reads = new AtomicInteger();
        /**
         * Seeded, so each run hears the same noise.
         */
        final Random random = new Random(1);
        /**
         * Volatile, so a level set by the test thread is seen by the thread that reads samples.
         */
        volatile int amplitude;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            reads.incrementAndGet();
            for (int i = 0; i < size; i++) {
                // Samples are uniform in [-amplitude, amplitude); for example, nextInt(24000) -
                // 12000 spans -12000 to 11999. Zero is handled apart because nextInt needs a
                // positive bound.
                data[offset + i] = (short) (amplitude == 0 ? 0 : random.nextInt(2 * amplitude) - amplitude);
            }
            LockSupport.parkNanos(5_000_000L);     // samples arrive over time
            return size;
        }
    }

    /** The system's sound pool: each play starts a stream with an id of its own, which stop takes. */
    @Implements(SoundPool.class)
    public static class StreamSoundPool extends ShadowSoundPool {
        static final List<Integer> started = new ArrayList<Integer>();
        static final List<Integer> stopped = new ArrayList<Integer>();

        @Implementation(minSdk = 34)
        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int player) {
            // The parent call keeps the shadow's own play bookkeeping. The returned id then comes
            // from a separate sequence: 1000 for the first play, 1001 for the next.
            super._play(soundId, left, right, priority, loop, rate, player);
            started.add(1000 + started.size());
            return started.get(started.size() - 1);
        }

        @Implementation
        protected void stop(int streamId) {
            // Only records the stream id, so the test can compare stopped against started.
            stopped.add(streamId);
        }
    }

    TestApp app;

    @Before
    public void startApp() {
        // Every media source reports a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        app = new TestApp();
    }

    @After
    public void stopApp() {
        app.destroy();
        // The recorder source is static in the shadow; clearing it keeps one test's microphone out
        // of the next.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Draws frames as the draw thread would, for about ms milliseconds. The sprites run on the
     * wall clock; the host's clock (media, looper) is moved in step.
     */
    void frames(long ms) {
        // Each pass parks about 10 ms of real time and advances Robolectric's clock by 10 ms, so
        // frames(300) gives on the order of 30 draws.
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
    @Config(shadows = StreamSoundPool.class)
    public void blowingIntoTheMicrophoneBlowsOutTheCandle() {
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        app.tap(240, 287);
        assertFalse(app.surface.isMenuShowing());
        assertFalse(app.activity.recordingFailed);
        // Silence comes first, so the candle is lit when the loud noise starts.
        frames(300);
        microphone.amplitude = 12000;
        frames(1500);
        assertFalse(AppPreferences.candleNeverBlownOut);
        assertTrue(titleArtDrawn());
        // Once the candle is out, reading stops: the count taken here must not move over a further
        // 200 ms, a span that would allow about 40 reads at 5 ms each.
        int reads = microphone.reads.get();
        LockSupport.parkNanos(200_000_000L);
        assertEquals(reads, microphone.reads.get());

        // The back key stops the sounds that play.
        assertFalse(StreamSoundPool.started.isEmpty());
        app.activity.onBackPressed();
        // Every stream id handed out by play must reach stop.
        assertTrue(StreamSoundPool.stopped.containsAll(StreamSoundPool.started));
    }

    @Test
    public void quietInputLeavesTheCandleLit() throws InterruptedException {
        List<MediaPlayer> tracks = new ArrayList<MediaPlayer>();
        // Collects each MediaPlayer the app creates, so the second play can check the first
        // track's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tracks.add(player));
        ShadowAudioRecord.setSource(new Microphone());
        app.tap(240, 287);
        frames(1500);
        assertTrue(AppPreferences.candleNeverBlownOut);
        assertFalse(titleArtDrawn());

        // The back key, pressed while the draw thread is mid-frame, stops the music and returns
        // to the title screen once the frame has ended.
        assertTrue(MusicPlayer.isPlaying());
        CountDownLatch midFrame = new CountDownLatch(1);
        AtomicBoolean menuMidFrame = new AtomicBoolean();
        Canvas slowScreen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Only the first bitmap draw blocks. It releases the latch, holds the draw thread
                // for 300 ms, then records whether the menu was already showing.
                if (midFrame.getCount() == 1) {
                    midFrame.countDown();
                    LockSupport.parkNanos(300_000_000L);
                    menuMidFrame.set(app.surface.isMenuShowing());
                }
                super.drawBitmap(bitmap, src, dst, paint);
            }
        };
        Thread drawThread = new Thread(() -> app.surface.onDraw(slowScreen));
        drawThread.start();
        // Waiting on the latch ensures Back is pressed while onDraw is inside that blocked draw.
        assertTrue(midFrame.await(5, TimeUnit.SECONDS));
        app.activity.onBackPressed();
        drawThread.join();
        // The menu must not appear before the frame ends, yet must be up once the draw thread has
        // finished.
        assertFalse(menuMidFrame.get());
        assertTrue(app.surface.isMenuShowing());
        assertFalse(MusicPlayer.isPlaying());

        // Play again: the track loaded before is released.
        frames(800);
        app.tap(240, 287);
        // The second play creates a second player, and the first has reached END, meaning it was
        // released.
        assertEquals(2, tracks.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tracks.get(0)).getState());
    }

    @Test
    public void blowArrowExplainsBlowingOrBlowsWhenTheMicrophoneFailed() {
        ShadowAudioRecord.setSource(new Microphone());
        app.tap(240, 287);
        frames(100);
        // With recording working, tapping the blow arrow asks for the explanation dialog.
        app.tap(245, 759);
        TestApp.idle();
        assertTrue(app.activity.dialogRequested);
        assertTrue(app.activity.isAnyDialogShowing());
        // Blowing is forced while the dialog is up, and the candle still stays lit.
        app.surface.setBlowing(true);
        frames(1000);
        assertTrue(AppPreferences.candleNeverBlownOut);

        app.activity.dismissAllDialogs();
        TestApp.idle();
        assertFalse(app.activity.dialogRequested);

        // With recording marked failed, the same tap blows the candle out instead of explaining.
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
        // Three plays in a row check that the envelope is closed at the start of each, not only
        // the first.
        for (int run = 1; run <= 3; run++) {
            app.tap(240, 287);          // Play
            frames(800);
            assertNull(TestApp.shownAlert("See you at noon Kai"));
            app.tap(240, 600);          // the envelope
            frames(800);
            AlertDialog card = TestApp.shownAlert("See you at noon Kai");
            assertNotNull(card);
            // Closing the card and pressing Back returns to the title screen before the next play.
            card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.activity.onBackPressed();
            frames(800);                // the title's buttons slide in
        }
    }
}
