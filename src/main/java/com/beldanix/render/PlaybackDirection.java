package com.beldanix.render;

/**
 * Which way a ping-pong sprite is playing.
 */
public final class PlaybackDirection {
    public static final int FORWARD = 1;
    public static final int BACKWARD = 2;

    private PlaybackDirection() { }
}
