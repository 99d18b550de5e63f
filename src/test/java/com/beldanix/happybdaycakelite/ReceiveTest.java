/*
 * Covers greetings that arrive from the cloud server. Opening a greeting link fetches the
 * greeting, shows the sender's cake in place of the user's and files it in the inbox. Bad or
 * unknown ids and server errors fall back to the user's own cake with an alert. Each test starts
 * the app through open(), which waits for the fetch, except the one that checks the start screen
 * stays up while the fetch is pending. assertShowsFriendsCake holds the state decoded from the
 * shared product string, and card() reads the text on the envelope's card.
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
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanix.happybdaycake.server.CloudServer;
import com.beldanix.happybdaycake.server.Greeting;
import com.beldanix.happybdaycake.server.GreetingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    TestApp app;
    HappyBirthdayCakeLite activity;
    HttpServer server;

    @After
    public void stopApp() {
        // A server started by a test binds the default port; stopping it with no delay frees the
        // port for the next test.
        app.destroy();
        if (server != null) {
            server.stop(0);
        }
    }

    private void open(Intent intent) throws InterruptedException {
        app = new TestApp(intent);
        activity = app.activity;
        // Waits for the background fetch the link starts, so assertions see its outcome.
        app.awaitFetch();
    }

    private static Intent link(String id) {
        // The id is appended to the app's own greeting link prefix.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(HappyBirthdayCakeLite.GREETING_LINK + id));
    }

    private void assertShowsFriendsCake() {
        assertTrue(activity.hasGreetingLink);
        // The expected values come from the product string
        // cakeIndex=5;confettiIndex=0;endGreetingIndex=1;messageStyle=1 and the stored occasion.
        // Ending index 1 reads as FADE_IN and message style 1 as HANDWRITTEN.
        assertEquals(5, activity.cakeIndex);
        assertEquals(OccasionType.GRADUATION, activity.occasionType);
        assertEquals(0, activity.confettiIndex);
        assertEquals(EndingGreetingMode.FADE_IN, activity.animationType);
        assertEquals(GreetingMessageStyle.HANDWRITTEN, activity.messageStyle);
        assertEquals("Well done, Ann!", activity.envelopeText);
        assertEquals("Carol", activity.greetingSender);
        assertTrue(app.labels().contains("Stop viewing the greeting"));
    }

    @Test
    public void linkOpensTheFriendsCakeAndKeepsItInTheInbox() throws Exception {
        server = CloudServer.start(CloudServer.DEFAULT_PORT);
        Greeting greeting = new Greeting();
        greeting.setGreetingText("Well done, Ann!");
        greeting.setSenderName("Carol");
        // The server keeps the occasion one below its OccasionType constant, as a string.
        greeting.setEventType(String.valueOf(OccasionType.GRADUATION - 1));
        greeting.setIsPaid(false);
        greeting.setProducts("cakeIndex=5;confettiIndex=0;endGreetingIndex=1;messageStyle=1");
        // Saving returns the id that the link must carry.
        Long id = GreetingService.updateGreeting(greeting).getId();

        open(link(id.toString()));
        assertShowsFriendsCake();
        assertEquals(1, activity.greetingStore.getInbox().size());

        activity.onBackPressed();
        assertFalse(activity.hasGreetingLink);
        // Back leaves the received cake and restores the user's stored cake and menu.
        assertEquals(AppPreferences.cakeIndex, activity.cakeIndex);
        assertTrue(app.labels().contains("Options..."));
    }

    @Test
    public void unreadableLinkShowsAnAlertAndTheUsersCake() throws Exception {
        // The first open runs with no server, and the second with the server up but no greeting
        // under the id. Both end the same way.
        open(link("not-a-number"));
        assertFalse(activity.hasGreetingLink);
        assertNotNull(TestApp.shownAlert("Failed to read greeting from server"));
        app.destroy();

        server = CloudServer.start(CloudServer.DEFAULT_PORT);
        open(link("987654"));
        assertFalse(activity.hasGreetingLink);
        assertNotNull(TestApp.shownAlert("Failed to read greeting from server"));
        assertTrue(app.labels().contains("Options..."));
    }

    @Test
    public void startScreenWaitsForTheFetchWithoutHoldingTheMainThread() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", CloudServer.DEFAULT_PORT), 0);
        // The handler holds the request until the latch is released or 5 seconds pass, then
        // answers 500 with no body.
        server.createContext("/", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answer now
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        app = new TestApp(link("42"));
        activity = app.activity;
        // TestApp's constructor has returned while the request is still held, so the start did not
        // wait for the fetch on the main thread.
        assertFalse(activity.greetingFetchDone);
        assertNotNull(activity.mainView);       // the start screen waits for the fetch
        answer.countDown();
        app.awaitFetch();
        assertNull(activity.mainView);          // and fades out once it is done
        // The held request ends in a 500, which the app reports as a read failure.
        assertNotNull(TestApp.shownAlert("Failed to read greeting from server"));
    }

    @Test
    public void inboxListsReceivedGreetingsAndShowsTheChosenOne() throws Exception {
        open(new Intent(Intent.ACTION_MAIN));
        activity.showDialog(2);     // the user's own handwritten greeting
        TestApp.writeHandwritten((AlertDialog) ShadowAlertDialog.getLatestDialog(), "See you at noon Kai");
        assertEquals("See you at noon Kai", card());
        // Inserted straight into the store, with the occasion one below GRADUATION and the same
        // product string as the server test, so the row decodes to the same cake.
        activity.greetingStore.database.insertGreeting("inbox", "77", "1", "Well done, Ann!", OccasionType.GRADUATION - 1,
                false, "cakeIndex=5;confettiIndex=0;endGreetingIndex=1;messageStyle=1", "Carol", "Dec 1, 2026");
        activity.showDialog(7);
        // Dialog 7 lists the inbox, and the adapter's first row is the greeting just inserted.
        ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.greeting_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.sender_name)).getText().toString());
        // The stored date is shown after a "Received: " prefix, and the stored occasion as its
        // label.
        assertEquals("Received: Dec 1, 2026", ((TextView) row.findViewById(R.id.date_time)).getText().toString());
        assertEquals("Graduation", ((TextView) row.findViewById(R.id.occasion_type)).getText().toString());

        // Choosing the row shows the received cake and card. The tap below stops viewing and
        // brings back the user's own greeting.
        list.performItemClick(row, 0, 0);
        TestApp.idle();
        assertShowsFriendsCake();
        assertEquals("Well done, Ann!", card());
        app.tap(240, 720);          // Stop viewing the greeting
        assertEquals("See you at noon Kai", card());
    }

    /** The card inside the opened envelope, read and closed. */
    private String card() {
        activity.showDialog(17);
        AlertDialog card = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing OK closes the card; its message is then read from the shadow.
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return shadowOf(card).getMessage().toString();
    }
}
