/*
 * Serves contact queries from an in-memory SQLite database whose three tables mirror the raw
 * contacts, contacts and data views. Rows are added through the chaining builders addContact and
 * addEvent. Every query first checks READ_CONTACTS for the caller, then picks a table from the URI
 * and hands projection, selection and order straight to SQLite, so a caller's selection must use
 * these column names. Writes through the provider interface change nothing.
 */
package com.beldanix.happybdaycakelite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/** A contacts provider over tables that a test fills; like the system's, it refuses callers without READ_CONTACTS. */
public class FakeContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens a database that lives only in memory, so each provider instance
        // starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER, contact_id INTEGER, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE contacts(_id INTEGER, display_name TEXT)");
        db.execSQL("CREATE TABLE data(_id INTEGER, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
        return true;
    }

    /** A contact with one raw contact of the given account. */
    FakeContacts addContact(int id, String name, String accountName) {
        db.execSQL("INSERT INTO contacts VALUES (?, ?)", new Object[] {id, name});
        // The raw contact's id is the contact id plus 100; for example, contact 7 gets raw contact
        // 107. addEvent relies on the same offset to attach its rows.
        db.execSQL("INSERT INTO raw_contacts VALUES (?, ?, 'com.google', ?)", new Object[] {id + 100, id, accountName});
        return this;
    }

    /** An event (ContactsContract's type) on the contact's raw contact. */
    FakeContacts addEvent(int contactId, int type, String date) {
        // The data row id is contactId * 10 + type; for example, contact 7 with type 3 gives 73.
        // data1 holds the date and data2 the event type, matching the layout of the event columns.
        db.execSQL("INSERT INTO data VALUES (?, ?, ?, ?, ?)", new Object[] {contactId * 10 + type, contactId + 100,
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, date, type});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (getContext().checkCallingOrSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading " + uri);
        }
        // RawContacts and Data URIs select their own tables; any other URI, the contacts one
        // included, reads the contacts table.
        String table = uri.equals(ContactsContract.RawContacts.CONTENT_URI) ? "raw_contacts"
                : uri.equals(ContactsContract.Data.CONTENT_URI) ? "data" : "contacts";
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
