/*
 * Opens the local SQLite database of greetings at schema version 2 and creates its three tables,
 * inbox, outbox and sent_items, which share one column layout. A fresh database gets the tables
 * directly. An upgrade from any version below 2 drops all three tables and recreates them empty,
 * so their stored rows are lost.
 */
package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class GreetingDatabaseHelper extends SQLiteOpenHelper {
	    
	final GreetingStore owner;

    public GreetingDatabaseHelper(GreetingStore store, Context context) {
        super(context, "outlook.db", null, 2);
        owner = store;
    }

    /**
     * _id is a text primary key, so a REPLACE with an existing _id overwrites that row.
     */
    private final static void createTables(SQLiteDatabase db) {
    	db.execSQL(
    			  "CREATE TABLE inbox(_id TEXT PRIMARY KEY, appEngId TEXT, isPaid TEXT, greetingText TEXT, occasion INTEGER, products TEXT, sender TEXT, sentDateAndTime INTEGER)");
    	db.execSQL(
    			  "CREATE TABLE outbox(_id TEXT PRIMARY KEY, appEngId TEXT, isPaid TEXT, greetingText TEXT, occasion INTEGER, products TEXT, sender TEXT, sentDateAndTime INTEGER)");
    	db.execSQL(
    			  "CREATE TABLE sent_items(_id TEXT PRIMARY KEY, appEngId TEXT, isPaid TEXT, greetingText TEXT, occasion INTEGER, products TEXT, sender TEXT, sentDateAndTime INTEGER)");
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        GreetingDatabaseHelper.createTables(db);
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only old versions below 2 are handled here. For any other old version, the tables are
        // left as they are.
        if (oldVersion < 2) {
            // The two version numbers are joined with no separator, so an upgrade from 1 to 2 logs
            // "12".
            Log.w("OutlookDatabase", "Database upgrade from old: " + 
            		oldVersion + "" + newVersion);
            db.execSQL("DROP TABLE IF EXISTS inbox");
            db.execSQL("DROP TABLE IF EXISTS outbox");
            db.execSQL("DROP TABLE IF EXISTS sent_items");
            GreetingDatabaseHelper.createTables(db);
        }
    }	   
		
}
