package com.beldanix.happybdaycakelite;

/**
 * How the personal greeting is shown, numbered from 1: scrolling text, or handwritten on the
 * card inside the envelope.
 */
public final class GreetingMessageStyle {
    public static final int SCROLLING = 1;
    public static final int HANDWRITTEN = 2;
    public static final int DEFAULT = SCROLLING;
    public static final int FALLBACK = SCROLLING;

    private GreetingMessageStyle() { }

    public static int[] values() {
        return new int[] {SCROLLING, HANDWRITTEN};
    }
}
