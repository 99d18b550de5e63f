package com.beldanix.happybdaycakelite;

/**
 * How the title arrives once the candle is out, numbered from 1.
 */
public final class EndingGreetingMode {
    public static final int BOUNCE = 1;
    public static final int FADE_IN = 2;
    public static final int APPLAUSE = 3;
    public static final int DEFAULT = BOUNCE;
    public static final int FALLBACK = BOUNCE;

    private EndingGreetingMode() { }

    public static int[] values() {
        return new int[] {BOUNCE, FADE_IN, APPLAUSE};
    }
}
