package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service. It answers unpaid: a purchase it starts is never
 * paid, so nothing is owned. Only a test's own call to markOwned or setSupported changes that.
 */
public final class BillingStandIn {
    private static final Set<String> owned = new HashSet<String>();
    private static boolean supported = true;

    private BillingStandIn() { }

    public static synchronized boolean isBillingSupported() {
        return supported;
    }

    public static synchronized Set<String> getOwnedProducts() {
        return new HashSet<String>(owned);
    }

    /** Starts a purchase that the user never pays; throws when billing can't start one. */
    public static synchronized void requestPurchase(String productId) {
        if (!supported) {
            throw new IllegalStateException("Billing is not available");
        }
    }

    /** For tests only. */
    public static synchronized void markOwned(String productId) {
        owned.add(productId);
    }

    /** For tests only. */
    public static synchronized void setSupported(boolean billingSupported) {
        supported = billingSupported;
    }

    /** For tests only: nothing owned, billing supported. */
    public static synchronized void reset() {
        owned.clear();
        supported = true;
    }
}
