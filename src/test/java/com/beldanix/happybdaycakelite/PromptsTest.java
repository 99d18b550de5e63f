package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    ActivityController<HappyBirthdayCakeLite> app;

    @After
    public void stopApp() {
        if (app != null) {
            app.destroy();
        }
    }

    private HappyBirthdayCakeLite start() {
        if (app != null) {
            app.destroy();
        }
        ShadowDialog.reset();
        app = Robolectric.buildActivity(HappyBirthdayCakeLite.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GameSurface surface = app.get().cakeController;
        surface.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return app.get();
    }

    private static AlertDialog shown(String messageStart) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(messageStart)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void storePreference(String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("HbclPrefFile", Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    @Test
    public void rateNagAsksEveryThirdRunUntilNever() {
        List<Integer> asked = new ArrayList<Integer>();
        for (int run = 1; run <= 8; run++) {
            start();
            AlertDialog rate = shown("Do you like the cake?");
            if (rate != null) {
                asked.add(run);
                rate.getButton(run == 5 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
            }
        }
        assertEquals(java.util.Arrays.asList(2, 5), asked);
        assertFalse(AppPreferences.keepNagging);

        app.destroy();
        app = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("HbclPrefFile", Context.MODE_PRIVATE).edit().clear().commit();
        storePreference("numOfRuns", 1);
        storePreference("CrashCounter", 1);
        start();
        assertEquals(null, shown("Do you like the cake?"));
    }

    @Test
    public void aboutAndLikeFromTheCakeMenu() {
        HappyBirthdayCakeLite activity = start();
        GameSurface surface = activity.cakeController;
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        SendTest.tap(surface, 240, 720);    // Options...
        for (int i = 0; i < 60; i++) {
            surface.onDraw(screen);
        }
        SendTest.tap(surface, 137, 366);    // About...
        AlertDialog about = shown("Happy Birthday Cake Lite");
        about.dismiss();
        SendTest.tap(surface, 342, 366);    // Like!
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("http://page.example/fans", like.getDataString());
    }

    @Test
    public void restartCountsTheCrashAndStartsAgainWithSmallerArt() {
        HappyBirthdayCakeLite activity = start();
        assertEquals(1, activity.sampleSize);
        activity.restartApp();
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(HappyBirthdayCakeLite.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(1, AppPreferences.crashCounter);
        assertTrue(AppPreferences.lastRestartTime > 0);
        assertEquals(2, start().sampleSize);
    }

    @Test
    public void unreadableSettingsAreResetAndTheUserIsTold() {
        storePreference("OccasionType", 42);
        HappyBirthdayCakeLite activity = start();
        assertEquals(OccasionType.DEFAULT, activity.occasionType);
        assertTrue(shown("Your settings could not be read") != null);
    }
}
