/*
 * Wraps the greetings database tables created by GreetingDatabaseHelper, and opens one writable
 * connection in the constructor that is held until close. A StringCipher keyed from the device
 * serial encrypts the appEngId and isPaid columns on write. queryFiltered encrypts the search id
 * before comparing it with the stored appEngId, and OutboxSender decrypts isPaid through the
 * public cipher field. Static helpers build and parse the semicolon-separated key=value products
 * string that carries the cake, confetti, ending-greeting and message-style settings.
 */
package com.beldanix.happybdaycakelite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.beldanix.crypto.StringCipher;

public final class GreetingStore {
	
	private GreetingDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    public StringCipher cipher;
    /**
     * Column set for every query. The shown readers look columns up by name, so they do not depend
     * on this order.
     */
    private static final String[] columnNames = new String[] {
    	"_id",
		"appEngId",
		"greetingText",
		"occasion",
		"isPaid",
		"products",
		"sender",
		"sentDateAndTime"
    };
    
    public GreetingStore(Context context) {
    	String phoneId = android.os.Build.SERIAL;
    	
    	// derive the cipher key from the device serial number
    	byte[] key = new byte[16];
    	
    	for (int j = 0; j < 16; j++)
			key[j] = 0;
		// Each byte of the serial is added into slot i % 16, and byte overflow wraps. For example,
		// a 20-character serial adds characters 16 to 19 onto slots 0 to 3.
		for (int i = 0; i < phoneId.length(); i++)
			key[i % 16] += phoneId.getBytes()[i];
    	
    	cipher = new StringCipher ();
    	cipher.init (key, new byte[] {});
		
    	dbHelper = new GreetingDatabaseHelper(this, context);
        // Opening runs onCreate or onUpgrade when needed, so the tables exist once the constructor
        // returns.
        database = dbHelper.getWritableDatabase();
    }
    
    /**
     * Mode values are written one lower, matching how AppPreferences stores them. For example,
     * cake 2, confetti 1, ending mode 3 and style 1 give
     * "cakeIndex=2;confettiIndex=1;endGreetingIndex=2;messageStyle=0".
     */
    public final static String toSettingsString() {
    	return "cakeIndex=" + AppPreferences.cakeIndex +
        ";confettiIndex=" + AppPreferences.confettiIndex +
        ";endGreetingIndex=" + (AppPreferences.endingGreetingMode - 1) +
        ";messageStyle=" + (AppPreferences.greetingMessageStyle - 1);
    }
    
    public final static int parseCakeIndex(String settings) {
    	return parseSettingValue(settings, "cakeIndex=");
    }
    
    /**
     * Checks each ';' piece and takes the number after '=' from any piece that starts with the
     * parameter, so the last match wins and no match gives 0. A null string or a non-numeric value
     * is caught. For example, "confettiIndex=x" yields 0.
     */
    private final static int parseSettingValue(String settings, String parameter) {
    	int value = 0;
    	
    	try {
    		String[] settingsArray = settings.split(";");
	        for (int j = 0; j < settingsArray.length; j++) {
		        if (settingsArray[j].startsWith(parameter)) {
		        	value = Integer.valueOf(settingsArray[j].split("=")[1]);
		        }
	        }
    	} catch (Exception e) {
    		// malformed settings keep the value parsed so far
    	}
    	
    	return value;
    }
    
    public final static int parseConfettiIndex(String settings) {
    	return parseSettingValue(settings, "confettiIndex=");
    }
    
    public final static int parseEndGreetingIndex(String settings) {
    	return parseSettingValue(settings, "endGreetingIndex=");
    }
    
    public final static int parseMessageStyle(String settings) {
    	return parseSettingValue(settings, "messageStyle=");
    }
    
    /**
     * Counts by querying the whole table. The cursor is closed even if getCount throws.
     */
    public final int countRows(String tableName) {
		Cursor cursor = queryAll(tableName);
		try {
		    return cursor.getCount();
		} finally {
		  cursor.close();
		}
    }

    /**
     * appEngId is stored encrypted by insertGreeting, so the search id is encrypted the same way
     * before matching.
     */
    public final Cursor queryFiltered(String tableName, String id) {
		String encryptedId = cipher.encrypt (id);
		return database.query(
				tableName, columnNames, 
				"appEngId = ?", new String[] { encryptedId }, 
				null, null, null);
    }
	
	public final void close() {
	    dbHelper.close();
	}
	
	/**
	 * REPLACE on _id overwrites any row with the same id. appEngId is not set here, so it is null
	 * in the new row.
	 */
	public final synchronized void replaceGreeting(String tableName, String id,
	        String message, int type, boolean isPaid, String products, String sender, String sentTime) {
	    ContentValues values = new ContentValues();
	    values.put("_id", id);
	    values.put("greetingText", message);
	    values.put("occasion", type);
	    Integer paid = (isPaid? 1 : 0);
	    values.put("isPaid", cipher.encrypt (paid.toString()));
	    values.put("products", products);
	    values.put("sender", sender);
	    values.put("sentDateAndTime", sentTime);
	    database.replace(tableName, null, values);
	}
	
	/**
	 * Unlike replaceGreeting, this stores an encrypted appEngId and uses a plain insert.
	 * SQLiteDatabase.insert returns -1 instead of throwing when the _id already exists.
	 */
	public final synchronized void insertGreeting(String tableName, String appEngId, String id,
	        String message, int type, boolean isPaid, String products, String sender, String sentTime) {
	    ContentValues values = new ContentValues();
	    values.put("_id", id);
	    values.put("appEngId", cipher.encrypt (appEngId));
	    values.put("greetingText", message);
	    values.put("occasion", type);
	    Integer paid = (isPaid? 1 : 0);
	    values.put("isPaid", cipher.encrypt (paid.toString()));
	    values.put("products", products);
	    values.put("sender", sender);
	    values.put("sentDateAndTime", sentTime);
	    database.insert(tableName, null, values);
	}
	
	public final Cursor queryAll(String tableName) {
		return database.query(
				tableName, columnNames, null, null, null, null, null);
	}
	
	public final boolean hasRow(String tableName, String id) {
		Cursor cursor = null;
		try {
			cursor = queryFiltered(tableName, id);
			return cursor.getCount() > 0;
		} finally {
	        cursor.close();
		}
	}
	
	/**
	 * Reads each _id as a number and returns one more than the largest. For example, ids "3" and
	 * "7" give "8", an empty table gives "1", and a null cursor gives "0".
	 */
	public final String nextId(String tableName) {
		String tempId = "0";
		Cursor cursor = queryAll(tableName);
		if (cursor == null)
			return tempId;
		long newId = 0;
		try {
			int idColumn = cursor.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				long id = Long.valueOf(cursor.getString(idColumn));
				newId = (id > newId ? id : newId);
			}
			return Long.valueOf(newId + 1).toString();
		} finally {
	        cursor.close();
		}
	}
    
    /**
     * Matches on the local _id, not on appEngId.
     */
    public final synchronized void deleteRow(String tableName, String id) {
    	database.delete(tableName, "_id = ?", new String[] { id });
    }
	    
}
