package com.beldanix.contact_model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import java.util.Locale;
import java.util.Map;

/**
 * Queries the contacts provider and puts the results into Maps.
 * 
 * 
 */
public final class ContactProvider {
	// the content resolver used for the queries
	private ContentResolver resolver = null;

	public ContactProvider(ContentResolver contentResolver) {
		this.resolver = contentResolver;
	}

	// query to get all the contacts
	public final Map<Integer, Contact> getContacts() {
		// The result is keyed by contact _id and kept in cursor order.
		// The columns from our contacts table we are interested in
		final String[] projection = new String[] {
				BaseColumns._ID,
				ContactsContract.Contacts.DISPLAY_NAME
		};

		// Perform the query and create the mapping of IDs to contact
		// information (name)
		final Cursor cur = resolver.query(
				ContactsContract.Contacts.CONTENT_URI, projection, null, null,
				null);
		return DatabaseUtils.createIndexedMap(Contact.class, BaseColumns._ID, cur);
	}

	// query to get the contact events of the given type (data2 column)
	public final <U> Map<Integer, U> getContactEvents(Class<U> castTo, int data2column) {
		// The columns from the data table we are interested in
		final String[] projection = new String[] { BaseColumns._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1};
	
		// Selects event rows whose DATA2 type equals data2column, e.g. 3 gives "( data2 == 3 )".
		// Locale.US keeps %d as ASCII digits.
		final String SQL_STATEMENT_FOR_SELECTION = String.format(Locale.US,
				"%s == '%s' AND ( %s == %d )",
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
				ContactsContract.Data.DATA2, data2column);

		// Perform the query and create the mapping of raw contact IDs to
		// event rows
		final Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
				projection, SQL_STATEMENT_FOR_SELECTION, null,
				ContactsContract.Data.DATA1);

		// The map is keyed by raw contact id, so among several events of one type for a raw
		// contact, the last row in DATA1 order is kept. castTo needs fields named after the
		// projected columns.
		return DatabaseUtils.createIndexedMap(castTo, ContactsContract.Data.RAW_CONTACT_ID, cur);
	}

	// query to get the raw contacts table
	public final Map<Integer, RawContact> getRawContacts() {
		// The result is keyed by raw contact _id, which is the key used by getContactEvents()
		// results.
		// The columns from our raw contacts db we are interested in
		final String[] projection = new String[] { BaseColumns._ID,
				ContactsContract.RawContacts.CONTACT_ID,
				ContactsContract.RawContacts.ACCOUNT_TYPE,
				ContactsContract.RawContacts.ACCOUNT_NAME };

		// Perform the query and create the mapping of IDs to raw contact
		// rows
		final Cursor cur = resolver.query(
				ContactsContract.RawContacts.CONTENT_URI, projection, null,
				null, null);

		return DatabaseUtils.createIndexedMap(RawContact.class, BaseColumns._ID, cur);
	}
}
