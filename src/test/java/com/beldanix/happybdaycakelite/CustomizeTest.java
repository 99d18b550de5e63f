/*
 * Drives the options screen through taps on the drawing surface and checks that each choice
 * (occasion, ending animation, cake, personal greeting, confetti) reaches the activity and
 * survives a fresh start. Every test begins on the options screen, reached from the cake menu.
 * Most tests read their result back through restart(), which throws away the running app and
 * builds a new one, so an assertion holds only if the choice outlived the old activity. Dialog
 * options are driven through Robolectric's dialog shadows, and the cake picker through raw touch
 * events and frame steps.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanix.render.ScreenScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
    TestApp app;

    @Before
    public void openOptionsScreen() {
        app = new TestApp();
        app.openCakeMenu();
        app.tap(240, 110);      // Customize !
        app.frames(60);
        // Tapping Customize slides the surface one more screen width left. The options screen
        // rests at scaled x -960, while the cake menu, as the cake test checks after Back, rests
        // at -480.
        assertEquals(ScreenScale.scaleX(-960), app.surface.scrollPosition);
    }

    @After
    public void stopApp() {
        app.destroy();
    }

    /** The app as a new start shows it. */
    private HappyBirthdayCakeLite restart() {
        // The old app is torn down before the new one is built, so the fields read afterwards come
        // from a fresh start and not from the instance that made the choice.
        app.destroy();
        app = new TestApp();
        return app.activity;
    }

    /** Taps the options screen's button k (0 to 4), stacked from layout y 75. */
    private AlertDialog option(int k) {
        // Button centres sit 104 layout units apart starting at y 110, so k 0 taps at 110, k 3 at
        // 422 and k 4 at 526. The dialog the tap opens is the latest one Robolectric recorded.
        app.tap(240, 110 + k * 104);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string
     * exactly. Children are tried in index order, and null comes back when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void occasionIsChosenInItsDialog() {
        AlertDialog dialog = option(0);
        // Clicking the row's label only marks the choice; it takes effect once the positive button
        // confirms it.
        withText(dialog.getWindow().getDecorView(), "Graduation").performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OccasionType.GRADUATION, restart().occasionType);
    }

    @Test
    public void greetingAnimationIsChosenInItsDialog() {
        // List item 2 of the animation dialog maps to APPLAUSE, the same mapping as
        // endGreetingIndex=2 in GreetingStoreTest.
        shadowOf(option(1)).clickOnItem(2);
        assertEquals(EndingGreetingMode.APPLAUSE, restart().animationType);
    }

    @Test
    public void cakeIsSelectedWithTheArrowsWrappingAround() {
        app.tap(240, 318);      // Select Cake...
        app.frames(60);
        // The first cake dragged left past the spring-back limit: the second glides in.
        int y = ScreenScale.scaleY(340);
        app.surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ScreenScale.scaleX(300), y, 0));
        app.surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, ScreenScale.scaleX(150), y, 0));
        app.surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ScreenScale.scaleX(150), y, 0));
        app.frames(60);
        app.tap(180, 605);      // previous cake: the first again
        app.frames(60);
        app.tap(180, 605);      // previous cake: from the first, the last
        app.frames(60);
        app.tap(240, 720);      // Select
        app.frames(60);
        // Stepping back twice from the second cake wraps past the first to the last one, which has
        // index 13.
        assertEquals(13, app.activity.cakeIndex);
        // Select returns to the options screen at -960. Back from there goes one screen right, to
        // the cake menu at -480.
        assertEquals(ScreenScale.scaleX(-960), app.surface.scrollPosition);
        app.activity.onBackPressed();   // back to the cake menu
        app.frames(60);
        assertEquals(ScreenScale.scaleX(-480), app.surface.scrollPosition);
        assertEquals(13, restart().cakeIndex);
    }

    @Test
    public void personalGreetingIsHandwrittenOnTheCard() {
        AlertDialog dialog = option(3);
        // A greeting that fits is accepted: the dialog closes and the text becomes the card that
        // dialog 17 shows.
        TestApp.writeHandwritten(dialog, "Have a sweet day");
        assertFalse(dialog.isShowing());
        app.activity.showDialog(17);    // the card inside the opened envelope
        assertEquals("Have a sweet day", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        HappyBirthdayCakeLite restarted = restart();
        assertEquals(GreetingMessageStyle.HANDWRITTEN, restarted.messageStyle);
        assertEquals("Have a sweet day", restarted.envelopeText);
    }

    @Test
    public void greetingThatCantBeHandwrittenScrolls() {
        AlertDialog dialog = option(3);
        TestApp.writeHandwritten(dialog, "Joyeux anniversaire, chère amie");
        // Idling the looper lets the app react to text it could not handwrite. Afterwards a dialog
        // is still showing and the style has fallen back to SCROLLING, both now and after a
        // restart.
        TestApp.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GreetingMessageStyle.SCROLLING, app.activity.messageStyle);
        assertEquals(GreetingMessageStyle.SCROLLING, restart().messageStyle);
    }

    @Test
    public void confettiIsChosenFromItsImages() {
        // Item 0 of the confetti list maps straight to confettiIndex 0.
        shadowOf(option(4)).clickOnItem(0);
        assertEquals(0, restart().confettiIndex);
    }
}
