package com.beldanix.happybdaycakelite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** A contacts provider over rows that a test adds. */
public class FakeContacts extends ContentProvider {
    static MatrixCursor rawContacts = new MatrixCursor(new String[] {"_id", "contact_id", "account_type", "account_name"});
    static MatrixCursor contacts = new MatrixCursor(new String[] {"_id", "display_name"});

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor source = uri.equals(ContactsContract.RawContacts.CONTENT_URI) ? rawContacts : contacts;
        source.moveToPosition(-1);
        return source;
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
