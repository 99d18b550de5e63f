/*
 * Checks how ownership of the ad-free product and the paid sending option shape the app, with
 * BillingStandIn supplying purchases and billing support. An unpaid offer leaves the ad, its
 * button and the free-version banner in place. An owned product removes all three from the first
 * start. A paid send opens the purchase without saving to the outbox, or shows a separate dialog
 * when billing isn't supported.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.BillingStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    TestApp app;

    @After
    public void stopApp() {
        app.destroy();
        // BillingStandIn holds owned products and the support flag across tests, so it is reset
        // after each.
        BillingStandIn.reset();
    }

    /** Whether the game screen's background carries the "free version" banner (150 x 27). */
    private boolean freeVersionBanner() {
        // Starts a game and draws one frame on a new canvas, so only that frame's bitmaps appear
        // in the description.
        app.tap(240, 287);    // Play
        Canvas game = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        app.surface.onDraw(game);
        return shadowOf(game).getDescription().contains("taken from Rect(0, 0 - 150, 27)");
    }

    @Test
    public void unpaidPurchaseFromTheAdsButtonChangesNothing() {
        app = new TestApp();
        assertTrue(app.labels().contains("Eliminate The Ads!"));
        app.tap(240, 640);    // Eliminate The Ads!
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer without a completed payment must leave every ad element as it was.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        assertTrue(app.activity.ownedProducts.isEmpty());
        assertEquals(View.VISIBLE, app.activity.adView.getVisibility());
        // The ad stays attached to its container, not just visible.
        assertSame(app.activity.adContainer, app.activity.adView.getParent());
        assertTrue(app.labels().contains("Eliminate The Ads!"));
        assertTrue(freeVersionBanner());
    }

    @Test
    public void ownedAdFreeProductHidesButtonBannerAndAd() {
        // Marked before the app is built, so ownership is known at start.
        BillingStandIn.markOwned("com.beldanix.bday.eliminate_ads_local_and_send_permanent");
        app = new TestApp();
        assertFalse(app.labels().contains("Eliminate The Ads!"));
        assertEquals(View.GONE, app.activity.adView.getVisibility());
        assertFalse(freeVersionBanner());
    }

    @Test
    public void paidSendingStartsThePurchaseOrSaysItCant() {
        app = new TestApp();
        app.openCakeMenu();
        app.tap(240, 210);    // Send to a Friend
        ((EditText) app.activity.sendFriendDialog.findViewById(R.id.sender_name)).setText("Bob");
        app.activity.sendFriendDialog.findViewById(R.id.send_paid_radiobutton).performClick();
        app.activity.sendFriendDialog.findViewById(R.id.send_button).performClick();
        TestApp.idle();
        // The send dialog hides without a new dialog replacing it, and nothing lands in the outbox
        // before payment.
        assertFalse(app.activity.sendFriendDialog.isShowing());
        assertSame(app.activity.sendFriendDialog, ShadowDialog.getLatestDialog());
        assertEquals(0, app.activity.greetingStore.database.countRows("outbox"));

        BillingStandIn.setSupported(false);
        // Dialog 4 brings the same send dialog back for a second send.
        app.activity.showDialog(4);
        app.activity.sendFriendDialog.findViewById(R.id.send_button).performClick();
        TestApp.idle();
        // With billing unsupported, sending shows a different dialog and still saves nothing.
        assertNotSame(app.activity.sendFriendDialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, app.activity.greetingStore.database.countRows("outbox"));
    }
}
