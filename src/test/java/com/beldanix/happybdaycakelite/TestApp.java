package com.beldanix.happybdaycakelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.beldanix.render.ScreenScale;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** The app started as its host would start it, with the user's taps and the system's frames. */
final class TestApp {
    final ActivityController<HappyBirthdayCakeLite> controller;
    final HappyBirthdayCakeLite activity;
    final GameSurface surface;
    final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    TestApp(Intent intent) {
        controller = Robolectric.buildActivity(HappyBirthdayCakeLite.class, intent).setup();
        idle();
        activity = controller.get();
        surface = activity.cakeController;
        surface.surfaceCreated(surface.getHolder());
        idle();
    }

    TestApp() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a link's fetch end on its own thread and hand its end to the main thread. */
    void awaitFetch() throws InterruptedException {
        for (int i = 0; i < 1000 && !activity.greetingFetchDone; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** A tap at a point of the 480 x 800 layout. */
    void tap(int layoutX, int layoutY) {
        int x = ScreenScale.scaleX(layoutX);
        int y = ScreenScale.scaleY(layoutY);
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            surface.onDraw(screen);
        }
    }

    /** Title screen, Options...: slides to the cake menu. */
    void openCakeMenu() {
        tap(240, 720);
        frames(60);
    }

    /** The labels that one frame draws on the screen. */
    List<String> labels() {
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        surface.onDraw(frame);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < shadowOf(frame).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = shadowOf(frame).getDrawnTextEvent(i);
            if (text.x >= 0 && text.x < surface.getWidth()) {
                labels.add(text.text);
            }
        }
        return labels;
    }

    /** Writes the text in the personal greeting dialog (2), handwritten, and confirms it. */
    static void writeHandwritten(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.greeting_text)).setText(text);
        dialog.findViewById(R.id.handwritten_radiobutton).performClick();
        dialog.findViewById(R.id.greeting_ok_button).performClick();
    }

    /** The showing alert whose message starts so, or null. */
    static AlertDialog shownAlert(String messageStart) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(messageStart)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    void destroy() {
        controller.destroy();
    }
}
