package com.beldanix.happybdaycakelite;

/**
 * Lists the various request modes available.
 *
 */
public final class RequestMode {

    /**
     * Plain int constants; createRequestFactory only tests for RELAY.
     */
    public static final int TRANSACTIONAL = 1;

    public static final int RELAY = 2;

    private static final int[] ALL_MODES = {TRANSACTIONAL, RELAY};

    protected RequestMode() { }
}
