/*
 * Checks the prompts the app shows at start and from the cake menu: the rating request and its
 * spacing, the about dialog and the outside link, the restart after a crash with its smaller art,
 * and the notice for stored settings that can't be read. start() rebuilds the app after clearing
 * recorded dialogs. storePreference seeds the app's preference file before a start, so the new
 * instance reads the seeded value.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    TestApp app;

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
        // Clearing recorded dialogs keeps an alert from the previous start from being found by
        // shownAlert.
        ShadowDialog.reset();
        app = new TestApp();
        return app.activity;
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
            AlertDialog rate = TestApp.shownAlert("Do you like the cake?");
            if (rate != null) {
                asked.add(run);
                // Run 2 answers with the neutral button, which keeps the request coming. Run 5
                // answers with the negative one, after which runs 6 to 8 ask nothing.
                rate.getButton(run == 5 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
            }
        }
        // Asking on runs 2 and 5 puts three runs between requests; run 8 would have been next.
        assertEquals(java.util.Arrays.asList(2, 5), asked);
        assertFalse(AppPreferences.keepNagging);

        app.destroy();
        app = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("HbclPrefFile", Context.MODE_PRIVATE).edit().clear().commit();
        // With a stored run count of 1, the next start matches run 2, which asked above. The only
        // other stored value is a crash count of 1, and with it no request appears.
        storePreference("numOfRuns", 1);
        storePreference("CrashCounter", 1);
        start();
        assertEquals(null, TestApp.shownAlert("Do you like the cake?"));
    }

    @Test
    public void aboutAndLikeFromTheCakeMenu() {
        HappyBirthdayCakeLite activity = start();
        app.openCakeMenu();
        app.tap(137, 366);      // About...
        AlertDialog about = TestApp.shownAlert("Happy Birthday Cake Lite");
        about.dismiss();
        app.tap(342, 366);      // Like!
        // Like! starts a view intent for a web address.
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
        // CLEAR_TASK makes the new start replace the whole task rather than stack on top of it.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(1, AppPreferences.crashCounter);
        assertTrue(AppPreferences.lastRestartTime > 0);
        // After one counted crash, the next start uses sample size 2 instead of 1.
        assertEquals(2, start().sampleSize);
    }

    @Test
    public void unreadableSettingsAreResetAndTheUserIsTold() {
        // 42 is not an occasion value the app accepts, so the start resets it to DEFAULT and says
        // so.
        storePreference("OccasionType", 42);
        HappyBirthdayCakeLite activity = start();
        assertEquals(OccasionType.DEFAULT, activity.occasionType);
        assertTrue(TestApp.shownAlert("Your settings could not be read") != null);
    }
}
