package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanix.render.ScreenScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
    ActivityController<HappyBirthdayCakeLite> app;
    GameSurface surface;
    final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    @Before
    public void openOptionsScreen() {
        start();
        tap(240, 720);      // Options...
        frames(60);
        tap(240, 110);      // Customize !
        frames(60);
        assertEquals(ScreenScale.scaleX(-960), surface.scrollPosition);
    }

    @After
    public void stopApp() {
        app.destroy();
    }

    private void start() {
        app = Robolectric.buildActivity(HappyBirthdayCakeLite.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        surface = app.get().cakeController;
        surface.surfaceCreated(surface.getHolder());
    }

    /** The app as a new start shows it. */
    private HappyBirthdayCakeLite restart() {
        app.destroy();
        start();
        return app.get();
    }

    private void tap(int layoutX, int layoutY) {
        int x = ScreenScale.scaleX(layoutX);
        int y = ScreenScale.scaleY(layoutY);
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the options screen's button k (0 to 4), stacked from layout y 75. */
    private AlertDialog option(int k) {
        tap(240, 110 + k * 104);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            surface.onDraw(screen);
        }
    }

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
        withText(dialog.getWindow().getDecorView(), "Graduation").performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OccasionType.GRADUATION, restart().occasionType);
    }

    @Test
    public void greetingAnimationIsChosenInItsDialog() {
        shadowOf(option(1)).clickOnItem(2);
        assertEquals(EndingGreetingMode.APPLAUSE, restart().animationType);
    }

    @Test
    public void cakeIsSelectedWithTheArrowsWrappingAround() {
        tap(240, 318);      // Select Cake...
        frames(60);
        tap(180, 605);      // previous cake: from the first, the last
        frames(60);
        tap(240, 720);      // Select
        frames(60);
        assertEquals(13, app.get().candleCount);
        assertEquals(ScreenScale.scaleX(-960), surface.scrollPosition);
        assertEquals(13, restart().candleCount);
    }

    @Test
    public void personalGreetingIsHandwrittenOnTheCard() {
        AlertDialog dialog = option(3);
        ((EditText) dialog.findViewById(R.id.greeting_text)).setText("Have a sweet day");
        dialog.findViewById(R.id.handwritten_radiobutton).performClick();
        dialog.findViewById(R.id.greeting_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Have a sweet day", surface.handwrittenText);

        HappyBirthdayCakeLite restarted = restart();
        assertEquals(GreetingMessageStyle.HANDWRITTEN, restarted.messageStyle);
        assertEquals("Have a sweet day", restarted.envelopeText);
    }

    @Test
    public void greetingThatCantBeHandwrittenScrolls() {
        AlertDialog dialog = option(3);
        ((EditText) dialog.findViewById(R.id.greeting_text)).setText("Joyeux anniversaire, chère amie");
        dialog.findViewById(R.id.handwritten_radiobutton).performClick();
        dialog.findViewById(R.id.greeting_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GreetingMessageStyle.SCROLLING, app.get().messageStyle);
        assertEquals(GreetingMessageStyle.SCROLLING, restart().messageStyle);
    }

    @Test
    public void confettiIsChosenFromItsImages() {
        shadowOf(option(4)).clickOnItem(0);
        assertEquals(0, restart().cakeStyle);
    }
}
