package com.beldanix.happybdaycakelite;

/**
 * States of the menu strip: idle, or one of the slides between two neighbouring screens.
 */
final class ScreenState {
    static final int IDLE = 1;
    static final int TITLE_TO_MENU = 2;
    static final int MENU_TO_TITLE = 3;
    static final int MENU_TO_OPTIONS = 4;
    static final int OPTIONS_TO_MENU = 5;
    static final int OPTIONS_TO_SELECT = 6;
    static final int SELECT_TO_OPTIONS = 7;

    private ScreenState() { }
}
