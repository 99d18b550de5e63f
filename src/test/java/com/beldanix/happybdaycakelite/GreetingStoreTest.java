/*
 * Checks that an inbox greeting written through GreetingStore comes back whole through
 * GreetingRepository, starting from a database file left at schema version 1. The test writes one
 * row and confirms the stored id column differs from the id given. It then reads the record back
 * field by field and deletes it.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GreetingStoreTest {
    @Test
    public void inboxGreetingRoundTripsThroughCipherAndColumns() {
        // A store of the first schema version is made anew when the app starts.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("outlook.db", 0, null);
        old.execSQL("CREATE TABLE inbox(_id TEXT PRIMARY KEY, greetingText TEXT)");
        old.setVersion(1);
        old.close();
        TestApp app = new TestApp();
        GreetingRepository repository = app.activity.greetingStore;
        GreetingStore store = repository.database;
        // nextId on the empty table gives "1", and gives "2" once one row is in.
        assertEquals("1", store.nextId("inbox"));
        // The occasion is stored one below its OccasionType constant and read back as NEW_YEAR.
        // The product string carries cake 3, confetti 2, ending 2 (APPLAUSE) and message style 1
        // (HANDWRITTEN).
        store.insertGreeting("inbox", "4242", "1", "Hi Ann", OccasionType.NEW_YEAR - 1, true,
                "cakeIndex=3;confettiIndex=2;endGreetingIndex=2;messageStyle=1", "Bob", "today");

        Cursor cursor = store.queryAll("inbox");
        cursor.moveToFirst();
        // The appEngId column does not hold the plain id, yet hasGreeting and getGreeting still
        // find the row by "4242", so lookups go through the same transformation as the write.
        assertNotEquals("4242", cursor.getString(cursor.getColumnIndexOrThrow("appEngId")));
        cursor.close();
        assertTrue(repository.hasGreeting("4242"));
        assertFalse(repository.hasGreeting("4243"));
        assertEquals("2", store.nextId("inbox"));

        GreetingRecord record = repository.getGreeting("4242");
        assertEquals("4242", record.id);
        assertEquals("Bob", record.sender);
        assertEquals(OccasionType.NEW_YEAR, record.occasion);
        assertTrue(record.isPaid);
        assertEquals(3, record.cakeIndex);
        assertEquals(2, record.confettiIndex);
        assertEquals(EndingGreetingMode.APPLAUSE, record.endingGreetingMode);
        assertEquals(GreetingMessageStyle.HANDWRITTEN, record.messageStyle);
        assertEquals(1, repository.getInbox().size());

        // Rows are deleted by their local _id, "1" here, not by the greeting id.
        store.deleteRow("inbox", "1");
        assertEquals(0, store.countRows("inbox"));
        app.destroy();
    }
}
