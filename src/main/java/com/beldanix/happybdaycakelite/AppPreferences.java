/*
 * Holds the app's settings and flags as static fields shared across the process, and copies them
 * to and from one private SharedPreferences file. load fills each persisted field from stored
 * values or defaults and then marks the fields as loaded. save calls load first if no load has
 * completed, which replaces in-memory values with stored ones, then writes the fields and commits.
 * The three mode ints (occasion type, ending greeting mode and message style) use 0 in memory to
 * mean unset and are stored one lower than their in-memory value. appendDebugData and
 * clearDebugData change the debug string and save at once.
 */
package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
	
	/**
	 * In memory, 0 means unset for this and the other two mode ints, and load and save replace 0
	 * with the type's DEFAULT.
	 */
	public static int occasionType = OccasionType.DEFAULT;
	/**
	 * Kept in memory only, because neither load nor save reads or writes it.
	 */
	public static String lastMessage = "";
	public static String scrollingText;
	public static int cakeIndex;
	public static int confettiIndex;
	public static boolean menuVibrationEnabled;
	public static int endingGreetingMode;
	public static int greetingMessageStyle;
	public static boolean occasionReminderEnabled;
	public static int occasionReminderDaysAhead;
	public static int occasionReminderTime;
	public static boolean keepNagging = false;
	public static int crashCounter;
	public static int numOfRuns = 0;
	public static String senderName = "";
	public static String debugData = "";
	public static String referrerString = "";
	public static long lastRestartTime;
	public static boolean purchaseDbInitialized = false;
	public static boolean blowInstructionsNeverShown = true;
	public static boolean candleNeverBlownOut = true;
	public static boolean gameSurfaceCreated = false;
	public static boolean oneTimeRestoreRequired = true;
	public static String facebookAccessToken = "";
	public static long facebookAccessExpires = 0L;
	/**
	 * Set by load after it reads the file with a non-null context. save checks it so that the
	 * first save reads stored values before writing.
	 */
	private static boolean prefsLoaded = false;

	public static void save (Context context) {
		if (!prefsLoaded)
			load (context);
		// initialize ending greeting mode
		if (endingGreetingMode == 0) endingGreetingMode = EndingGreetingMode.DEFAULT;
		// initialize occasion type
		if (occasionType == 0) occasionType = OccasionType.DEFAULT;
		// initialize greeting message style
		if (greetingMessageStyle == 0) greetingMessageStyle = GreetingMessageStyle.DEFAULT;

		// Uses the same file name and mode as load. commit, at the end, writes synchronously.
		SharedPreferences prefs = context.getSharedPreferences("HbclPrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("keepNaggingToRate", keepNagging);
		editor.putInt("numOfRuns", numOfRuns);
		editor.putString("scrollingGreetingText", scrollingText);
		editor.putInt("selectedCakeIndex", cakeIndex);
		editor.putBoolean("Purchase_DB_Initialized", purchaseDbInitialized);
		// Stored one lower than the in-memory value, and load uses the stored number as an index
		// into values(). For example, an in-memory 3 is stored as 2 and read back as values()[2].
		editor.putInt("OccasionType", occasionType - 1);
		editor.putString("SenderName", senderName);
		editor.putString("DebugData", debugData);
		editor.putString("ReferrerString", referrerString);

		editor.putInt("SelectedConfettiIndex", confettiIndex);
		editor.putBoolean("MenuVibrationEnabled", menuVibrationEnabled);

		// store ending greeting mode
		editor.putInt("EndingGreetingMode", endingGreetingMode - 1);
		editor.putInt("GreetingMessageStyle", greetingMessageStyle - 1);

		editor.putBoolean("EnableOccasionReminder", occasionReminderEnabled);
		editor.putInt("OccasionReminderDaysAhead", occasionReminderDaysAhead);
		editor.putInt("OccasionReminderTime", occasionReminderTime);

		editor.putInt("CrashCounter", crashCounter);

		editor.putBoolean("mBlowInstructionsNeverShown", blowInstructionsNeverShown);
		editor.putBoolean("mCandleNeverBlownOut", candleNeverBlownOut);
		editor.putBoolean("mGameSurfaceCreated", gameSurfaceCreated);
		editor.putBoolean("mOneTimeRestoreTransactionsRequired", oneTimeRestoreRequired);
		editor.putLong("mLastRestartTime", lastRestartTime);

		editor.putString("mFacebookAccessToken", facebookAccessToken);
		editor.putLong("mFacebookAccessExpires", facebookAccessExpires);
		editor.commit();
	}

	/**
	 * Each entry gets a trailing comma, so appending "a" and then "b" to an empty string gives
	 * "a,b,". The whole set is saved after each append.
	 */
	public static void appendDebugData (Context context, String moreDebugData) {
		debugData = debugData + moreDebugData + ",";
		save (context);
	}

	/**
	 * With a null context nothing is read and prefsLoaded stays false, so a later save calls load
	 * again.
	 */
	public static void load (Context context) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("HbclPrefFile", Context.MODE_PRIVATE);
			keepNagging = prefs.getBoolean("keepNaggingToRate", true);
			numOfRuns = prefs.getInt("numOfRuns", 0);
			scrollingText = prefs.getString("scrollingGreetingText", // default text
					"Have a wonderful day!  May all your wishes come true...");
			cakeIndex = prefs.getInt("selectedCakeIndex", 0);
			purchaseDbInitialized = prefs.getBoolean("Purchase_DB_Initialized", false);
			// The stored number is an array index. A missing key reads index DEFAULT - 1, and a
			// stored number outside values() throws out of load.
			int index = prefs.getInt ("OccasionType", OccasionType.DEFAULT - 1);
			occasionType = OccasionType.values()[index];
			senderName = prefs.getString("SenderName", "");
			debugData = prefs.getString("DebugData", "");
			referrerString = prefs.getString("ReferrerString", "");

			confettiIndex = prefs.getInt("SelectedConfettiIndex", 1);
			menuVibrationEnabled = prefs.getBoolean("MenuVibrationEnabled", true);
			endingGreetingMode = EndingGreetingMode.values()
					[prefs.getInt("EndingGreetingMode", EndingGreetingMode.DEFAULT - 1)];
			greetingMessageStyle = GreetingMessageStyle.values()
					[prefs.getInt("GreetingMessageStyle", GreetingMessageStyle.DEFAULT - 1)];
			occasionReminderEnabled = prefs.getBoolean("EnableOccasionReminder", true);
			occasionReminderDaysAhead = prefs.getInt("OccasionReminderDaysAhead", 1);
			occasionReminderTime = prefs.getInt("OccasionReminderTime", 768);

			crashCounter = prefs.getInt("CrashCounter", 0);

			blowInstructionsNeverShown = prefs.getBoolean("mBlowInstructionsNeverShown", true);
			candleNeverBlownOut = prefs.getBoolean("mCandleNeverBlownOut", true);
			gameSurfaceCreated = prefs.getBoolean("mGameSurfaceCreated", false);
			oneTimeRestoreRequired = prefs.getBoolean("mOneTimeRestoreTransactionsRequired", true);
			lastRestartTime = prefs.getLong ("mLastRestartTime", 0L);

			facebookAccessToken = prefs.getString("mFacebookAccessToken", "");
			facebookAccessExpires = prefs.getLong("mFacebookAccessExpires", 0L);

			// initialize ending greeting mode
			if (endingGreetingMode == 0) endingGreetingMode = EndingGreetingMode.DEFAULT;
			// initialize occasion type
			if (occasionType == 0) occasionType = OccasionType.DEFAULT;
			// initialize greeting message style
			if (greetingMessageStyle == 0) greetingMessageStyle = GreetingMessageStyle.DEFAULT;

			prefsLoaded = true;
		}
	}

	/**
	 * Empties the accumulated debug string and persists the change immediately.
	 */
	public static void clearDebugData (Context context) {
		debugData = "";
		save (context);
	}
}
