package com.beldanix.happybdaycakelite;

/**
 * Send modes of the Send to a Friend dialog.
 */
final class ResultCode {
    /** Sends the greeting's link by e-mail. */
    static final int SEND_GREETING = 1;

    /** The e-mail ends with the sender's name, so that mode requires one. */
    static final int SENDER_REQUIRED = SEND_GREETING;

    private ResultCode() { }
}
