/*
 * Holds shared sound identifiers, a timeout in milliseconds and a level threshold.
 */
package com.beldanix.happybdaycakelite;

public final class AppConstants{
	public static int FINISHED_SOUND = 1;
	public static int APPLAUSE_SOUND = 2;

	public static int TIMEOUT_MS = 15000;

	public static double STRONG_BLOW_LEVEL = -21.0;

	}
