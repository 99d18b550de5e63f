/*
 * Runs the app once without asserting anything; it fails only when a step throws. That happens,
 * for example, when no launcher activity resolves, so get(0) finds no item, or when the launcher
 * class is not a HappyBirthdayCakeLite at the moment the activity is fetched. The local
 * CloudServer is started before the activity, and the surface is created before the frame is
 * drawn. The server is stopped at the end so the port is free for the next run.
 */
package com.beldanix.happybdaycakelite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.beldanix.happybdaycake.server.CloudServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Starts the app in Robolectric, its host here, doing only the host's part: it launches the
 * manifest's launcher activity, creates the surface as the system would, draws one frame and
 * prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The cloud server's stand-in, which test asset debugging_prefs.properties points the app at.
        HttpServer server = CloudServer.start(CloudServer.DEFAULT_PORT);
        System.out.println("Cloud server stand-in on http://localhost:" + CloudServer.DEFAULT_PORT);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Lists only this package's activities that handle MAIN with the LAUNCHER category.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("Launcher activity: " + launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<HappyBirthdayCakeLite> type = (Class<HappyBirthdayCakeLite>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // idle then runs the work those steps posted.
        HappyBirthdayCakeLite activity = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GameSurface surface = activity.cakeController;
        // Robolectric creates no surface by itself, so the callback is called here.
        surface.surfaceCreated(surface.getHolder());
        // A 480 x 800 bitmap, the size that TestApp's layout coordinates assume.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        surface.onDraw(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // cakeIndex counts from zero, so 1 is added to give the cake's number.
        System.out.println("Screen: " + (surface.isMenuShowing() ? "title screen" : "game screen") + " of the "
                + HappyBirthdayCakeLite.occasionTypeToString(activity.occasionType) + " cake " + (activity.cakeIndex + 1));
        for (int i = 0; i < shadowOf(screen).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = shadowOf(screen).getDrawnTextEvent(i);
            // Texts placed outside the surface's width are not on screen and are skipped; the Play
            // button's label is drawn empty.
            if (text.x >= 0 && text.x < surface.getWidth()) {
                System.out.println("Button: " + (text.text.isEmpty() ? "Play" : text.text));
            }
        }
        System.out.println("Ad: " + (activity.adView.getVisibility() == android.view.View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Runs counted: " + AppPreferences.numOfRuns);
        server.stop(0);
    }
}
