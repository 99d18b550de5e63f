package com.beldanix.happybdaycakelite;

/**
 * Case numbers of SentGreetingReceiver's switch, indexed by send mode - 1.
 */
final class SendModeSwitchMap {
    /** Case 1 sends the link by e-mail. */
    static final int[] modes = {1};

    private SendModeSwitchMap() { }
}
