/*
 * Robolectric tests of sending a greeting to a friend through the local CloudServer on its default
 * port. Before each test, openSendDialog opens the cake menu and taps its send item, so
 * sendFriendDialog is showing; send then fills in the sender and presses send. The upload runs off
 * the main thread, so tests poll with await, which also idles the main looper. They read the
 * result from the app's outbox and sent_items tables. stopApp destroys the app, and stops the
 * server only when the test started one.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.beldanix.happybdaycake.server.CloudServer;
import com.beldanix.happybdaycake.server.Greeting;
import com.beldanix.happybdaycake.server.GreetingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    TestApp app;
    HappyBirthdayCakeLite activity;
    HttpServer server;

    @Before
    public void openSendDialog() {
        app = new TestApp();
        activity = app.activity;
        app.openCakeMenu();
        app.tap(240, 210);      // Send to a Friend
    }

    @After
    public void stopApp() {
        app.destroy();
        if (server != null) {
            server.stop(0);
        }
    }

    private void send(String sender) {
        // The dialog that the tap in openSendDialog opened.
        Dialog dialog = activity.sendFriendDialog;
        ((EditText) dialog.findViewById(R.id.sender_name)).setText(sender);
        dialog.findViewById(R.id.send_button).performClick();
        // Runs the click's main-thread work; the upload itself may still be going on.
        TestApp.idle();
    }

    /** Waits, serving the main looper, until the check holds or ten seconds pass. */
    static boolean await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. Idling each round lets results that background
        // work posts to the main thread arrive, and the check after the loop still counts a
        // condition met in the last round.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        return check.getAsBoolean();
    }

    /**
     * The _id of the first row in sent_items, or null while the table is empty. The cursor is
     * closed even when the column is missing and getColumnIndexOrThrow throws.
     */
    private String sentId() {
        Cursor cursor = activity.greetingStore.database.queryAll("sent_items");
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_id")) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void freeSendingUploadsTheGreetingAndMailsItsLink() throws Exception {
        // Started before sending so that the first upload succeeds.
        server = CloudServer.start(CloudServer.DEFAULT_PORT);
        send("Bob");
        assertTrue(await(() -> sentId() != null));
        String id = sentId();

        // The local row's id is the id the server gave, so the greeting can be read back from
        // GreetingService's memory in this same process.
        Greeting stored = GreetingService.readGreeting(Long.valueOf(id));
        assertEquals("Bob", stored.getSenderName());
        assertEquals(AppPreferences.scrollingText, stored.getGreetingText());
        assertEquals(0, activity.greetingStore.database.countRows("outbox"));
        // The mail chooser is started only after the sending dialog closes.
        assertTrue(await(() -> !activity.sendingDialog.isShowing()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the mail intent in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(HappyBirthdayCakeLite.GREETING_LINK + id));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Bob"));
        assertEquals("A cake for you: Birthday!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Rebuilds the text for every occasion type to check each subject; the default occasion
        // gave "Birthday" above.
        for (int occasion : OccasionType.values()) {
            AppPreferences.occasionType = occasion;
            activity.buildGreetingText(id);
            assertEquals("A cake for you: " + HappyBirthdayCakeLite.occasionTypeToString(occasion) + "!", activity.emailSubject);
        }
        Thread.sleep(2500); // the sender pauses after each upload
    }

    @Test
    public void unreachableServerKeepsTheGreetingUntilASendSucceeds() throws Exception {
        // No server runs yet, so the upload fails.
        send("Bob");
        // Waits until a dialog other than the sending one, the failure notice, is showing.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != activity.sendingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(1, activity.greetingStore.database.countRows("outbox"));
        assertNull(sentId());

        // With the server now up, the test expects that dismissing the notice sends the kept
        // greeting again and empties the outbox.
        server = CloudServer.start(CloudServer.DEFAULT_PORT);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(await(() -> sentId() != null));
        assertEquals(0, activity.greetingStore.database.countRows("outbox"));
        Thread.sleep(2500);
    }

    @Test
    public void blankSenderIsAskedForAndNothingIsStored() {
        // A sender made only of spaces counts as blank.
        send("  ");
        assertTrue(activity.sendFriendDialog.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog());
        // Another dialog asks for the name while the send dialog stays open.
        assertTrue(ShadowDialog.getLatestDialog() != activity.sendFriendDialog);
        assertEquals(0, activity.greetingStore.database.countRows("outbox"));
    }
}
