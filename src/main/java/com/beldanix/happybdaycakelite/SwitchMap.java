package com.beldanix.happybdaycakelite;

/**
 * Case numbers of GameSurface's switches, indexed by value - 1.
 */
final class SwitchMap {
    /** Bounce (1) or fade-in with stars (2); applause bounces. */
    static final int[] greetingAnimation = {1, 2, 1};

    /** One case per occasion; case 1 is the default branch (birthday). */
    static final int[] occasion = {1, 2, 3, 4, 5, 6, 7, 8};

    /** Scrolling text (1) or the envelope (2). */
    static final int[] messageStyle = {1, 2};

    /** The onDraw case that ends each slide; IDLE ends none. */
    static final int[] screenState = {0, 1, 2, 3, 4, 5, 6};

    private SwitchMap() { }
}
