package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanix.happybdaycake.server.CloudServer;
import com.beldanix.happybdaycake.server.Greeting;
import com.beldanix.happybdaycake.server.GreetingService;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    ActivityController<HappyBirthdayCakeLite> app;
    HappyBirthdayCakeLite activity;
    GameSurface surface;
    HttpServer server;

    @After
    public void stopApp() {
        app.destroy();
        if (server != null) {
            server.stop(0);
        }
    }

    private void open(Intent intent) {
        app = Robolectric.buildActivity(HappyBirthdayCakeLite.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = app.get();
        surface = activity.cakeController;
        surface.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent link(String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(HappyBirthdayCakeLite.GREETING_LINK + id));
    }

    /** The labels that one frame of the title screen draws. */
    private List<String> labels() {
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        surface.onDraw(screen);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < shadowOf(screen).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = shadowOf(screen).getDrawnTextEvent(i);
            if (text.x >= 0 && text.x < surface.getWidth()) {
                labels.add(text.text);
            }
        }
        return labels;
    }

    private void assertShowsFriendsCake() {
        assertTrue(activity.hasGreetingLink);
        assertEquals(5, activity.candleCount);
        assertEquals(OccasionType.GRADUATION, activity.occasionType);
        assertEquals(0, activity.cakeStyle);
        assertEquals(EndingGreetingMode.FADE_IN, activity.animationType);
        assertEquals(GreetingMessageStyle.HANDWRITTEN, activity.messageStyle);
        assertEquals("Well done, Ann!", activity.envelopeText);
        assertEquals("Carol", activity.greetingSender);
        assertTrue(labels().contains("Stop viewing the greeting"));
    }

    @Test
    public void linkOpensTheFriendsCakeAndKeepsItInTheInbox() throws Exception {
        server = CloudServer.start(CloudServer.DEFAULT_PORT);
        Greeting greeting = new Greeting();
        greeting.setGreetingText("Well done, Ann!");
        greeting.setSenderName("Carol");
        greeting.setEventType(String.valueOf(OccasionType.GRADUATION - 1));
        greeting.setIsPaid(false);
        greeting.setProducts("cakeIndex=5;confettiIndex=0;endGreetingIndex=1;messageStyle=1");
        Long id = GreetingService.updateGreeting(greeting).getId();

        open(link(id.toString()));
        assertShowsFriendsCake();
        assertEquals(1, activity.greetingStore.getInbox().size());

        activity.onBackPressed();
        assertFalse(activity.hasGreetingLink);
        assertEquals(AppPreferences.cakeIndex, activity.candleCount);
        assertTrue(labels().contains("Options..."));
    }

    private static boolean failedAlertShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage())
                    .startsWith("Failed to read greeting from server")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unreadableLinkShowsAnAlertAndTheUsersCake() throws Exception {
        open(link("not-a-number"));
        assertFalse(activity.hasGreetingLink);
        assertTrue(failedAlertShowing());
        app.destroy();

        server = CloudServer.start(CloudServer.DEFAULT_PORT);
        open(link("987654"));
        assertFalse(activity.hasGreetingLink);
        assertTrue(failedAlertShowing());
        assertTrue(labels().contains("Options..."));
    }

    @Test
    public void inboxListsReceivedGreetingsAndShowsTheChosenOne() {
        open(new Intent(Intent.ACTION_MAIN));
        activity.greetingStore.database.insertGreeting("inbox", "77", "1", "Well done, Ann!", OccasionType.GRADUATION - 1,
                false, "cakeIndex=5;confettiIndex=0;endGreetingIndex=1;messageStyle=1", "Carol", "Dec 1, 2026");
        activity.showDialog(7);
        ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.greeting_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.sender_name)).getText().toString());
        assertEquals("Received: Dec 1, 2026", ((TextView) row.findViewById(R.id.date_time)).getText().toString());
        assertEquals("Graduation", ((TextView) row.findViewById(R.id.occasion_type)).getText().toString());

        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsFriendsCake();
    }
}
