package com.beldanix.happybdaycakelite;

/** 
 * This enumeration provides a more readable way to examine the possible
 * purchase states. 
 */ 
public enum PurchaseState {

    PURCHASED                   (0),
    CANCELED               (1),
    REFUNDED                    (2);

    PurchaseState (int code) {
        mCode = code;
    }

    private int mCode;
   
    /**
     * Maps by declaration order, which matches each code here. Codes outside 0 to 2 fall back to
     * CANCELED.
     */
    public static PurchaseState valueOf(int code) {
        PurchaseState[] values = PurchaseState.values();
        if (code >= 0 && code < values.length) {
            return values[code];
        }
        return CANCELED;
    }
}
