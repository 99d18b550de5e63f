/*
 * Numbers the eight occasions from 1 to 8, with birthday as both the default and the fallback;
 * values builds a new ascending array on each call, so a caller changing it affects no other
 * caller.
 */
package com.beldanix.happybdaycakelite;

/**
 * Occasions, numbered from 1; AppPreferences stores value - 1.
 */
public final class OccasionType {
    public static final int BIRTHDAY = 1;
    public static final int ANNIVERSARY = 2;
    public static final int NEW_YEAR = 3;
    public static final int VALENTINES_DAY = 4;
    public static final int GRADUATION = 5;
    public static final int JUST_BECAUSE = 6;
    public static final int ITS_A_BOY = 7;
    public static final int ITS_A_GIRL = 8;
    public static final int DEFAULT = BIRTHDAY;
    public static final int FALLBACK = BIRTHDAY;

    private OccasionType() { }

    public static int[] values() {
        return new int[] {BIRTHDAY, ANNIVERSARY, NEW_YEAR, VALENTINES_DAY, GRADUATION, JUST_BECAUSE, ITS_A_BOY, ITS_A_GIRL};
    }
}
