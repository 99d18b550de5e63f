package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Vector;

/**
 * GreetingRepository reads greetings from the local greeting store and
 * queues outgoing greetings for the outbox sender task.
 */
public final class GreetingRepository {
    // Cookie
    public String cookie = "";

    // Greeting storage and lookup service
    public GreetingStore database;

    // Background task that sends queued outbox greetings
    public OutboxSender syncTask;

    /**
     * Creates a greeting repository.
     */
    public GreetingRepository(Context context) {
        cookie = "dev_appserver_login=" + "a" + ":" + "false" + ":" + "a";
        database = new GreetingStore(context);

        // Start the outbox sender
        syncTask = new OutboxSender(context, cookie, database);
        // The outbox sender is started as soon as the repository exists, before any greeting is
        // queued.
        syncTask.execute();
    }

    /**
     * Build a greeting record based on the currently selected query cursor position.
     */
    private GreetingRecord readGreeting(Cursor cursor) {
        // Look up the column indices first
        int appEngineIdIndex = cursor.getColumnIndexOrThrow("appEngId");
        // All column indices are resolved before reading, so a missing column throws
        // IllegalArgumentException without moving the cursor.
        int senderIndex = cursor.getColumnIndexOrThrow("sender");
        int sentDateIndex = cursor.getColumnIndexOrThrow("sentDateAndTime");
        int greetingIndex = cursor.getColumnIndexOrThrow("greetingText");
        int productIndex = cursor.getColumnIndexOrThrow("products");
        int occasionIndex = cursor.getColumnIndexOrThrow("occasion");
        int isPaidIndex = cursor.getColumnIndexOrThrow("isPaid");

        // Move to the first row if the cursor is not positioned yet
        if (cursor.isBeforeFirst()) {
            // Lets getGreeting pass a fresh cursor; queryGreetings has already moved with
            // moveToNext. On an empty result the reads below throw.
            cursor.moveToFirst();
        }

        // Fetch the fields of the greeting
        String appEngineId = cursor.getString(appEngineIdIndex);
        String sender = cursor.getString(senderIndex);
        String sentDate = cursor.getString(sentDateIndex);
        String greetingText = cursor.getString(greetingIndex);

        String products = cursor.getString(productIndex);

        int occasionId = cursor.getInt(occasionIndex);
        // occasionId must be a valid index into OccasionType.values(), otherwise
        // ArrayIndexOutOfBoundsException is thrown.
        int occasion = OccasionType.values()[occasionId];
        int cakeIndex = GreetingStore.parseCakeIndex(products);
        int confettiIndex = GreetingStore.parseConfettiIndex(products);

        int endingGreetingModeIndex = GreetingStore.parseEndGreetingIndex(products);
        int endingGreetingMode = EndingGreetingMode.values()[endingGreetingModeIndex];

        int messageStyleIndex = GreetingStore.parseMessageStyle(products);
        int messageStyle = GreetingMessageStyle.values()[messageStyleIndex];


        // The paid flag and the id are stored encrypted
        String isPaidStr = database.cipher.decrypt(cursor.getString(isPaidIndex));
        // isPaid is true for any non-zero number; a decrypted value that is not an integer throws
        // NumberFormatException.
        Boolean isPaid = false;
        int isPaidInt = Integer.valueOf(isPaidStr);
        if (isPaidInt != 0) {
            isPaid = true;
        }

        appEngineId = database.cipher.decrypt(appEngineId);

        // Construct a new greeting object representing
        // a single row in the db
        return new GreetingRecord(appEngineId, sender, sentDate, greetingText, cakeIndex, occasion, isPaid, confettiIndex, products, endingGreetingMode, messageStyle);
    }

    /**
     * Reads all greetings of the given folder. On a read error the
     * greetings read so far are returned.
     */
    private Vector<GreetingRecord> queryGreetings(String whereClause) {
        Vector<GreetingRecord> greetings = new Vector<GreetingRecord>();

        Cursor cursor = database.queryAll(whereClause);

        try {
            // A null cursor or a bad row ends the loop through the catch, returning the rows read
            // so far, possibly none.
            while (cursor.moveToNext()) {
                GreetingRecord item = readGreeting(cursor);
                greetings.add(item);
            }
        } catch (Exception e) {
            // Return the greetings collected so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return greetings;
    }

    /**
     * Returns all greetings in the inbox.
     */
    public final Vector<GreetingRecord> getInbox() {
        return queryGreetings("inbox");
    }

    /**
     * Saves the greeting to the device database for later sending.
     */
    public final void addToOutbox(String greetingText, int occasionIndex, boolean adFree, String products, String sender, String receiveTime) {
        Log.i("Outlook", "addItemToOutbox()");
        String folder = "outbox";

        String id = database.nextId(folder);

        // The row is written before the notify below, so the woken sender can find it.
        database.replaceGreeting(folder, id, greetingText, occasionIndex, adFree, products, sender, receiveTime);

        // notify requires holding syncTask.lock and wakes at most one waiting thread.
        synchronized (syncTask.lock) {
            try {
                // Notify outbox queue that pending item is available
                syncTask.lock.notify();
            } catch (Exception e) {
                // Ignore
            }

        }
    }

    /**
     * Returns whether or not specified greetings exists in the store.
     */
    public final boolean hasGreeting(String id) {
        // Only the inbox folder is searched.
        return database.hasRow("inbox", id);
    }

    /**
     * Retrieves the specified greeting from the store.
     */
    public final GreetingRecord getGreeting(String id) {
        // Transient object that will be returned
        GreetingRecord item = null;
        Cursor cursor = null;

        // Read errors are not caught here and reach the caller; the cursor is closed either way.
        try {
            // Query cursor from store
            String folder = "inbox";
            cursor = database.queryFiltered(folder, id);

            // Construct a greeting object from query cursor and return it
            item = readGreeting(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }
}
