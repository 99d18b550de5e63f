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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.BillingStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    ActivityController<HappyBirthdayCakeLite> app;
    HappyBirthdayCakeLite activity;
    GameSurface surface;
    final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    private void start() {
        app = Robolectric.buildActivity(HappyBirthdayCakeLite.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = app.get();
        surface = activity.cakeController;
        surface.surfaceCreated(surface.getHolder());
    }

    @After
    public void stopApp() {
        app.destroy();
        BillingStandIn.reset();
    }

    private List<String> labels() {
        surface.onDraw(screen);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < shadowOf(screen).getTextHistoryCount(); i++) {
            labels.add(shadowOf(screen).getDrawnTextEvent(i).text);
        }
        return labels;
    }

    /** Whether the game screen's background carries the "free version" banner (150 x 27). */
    private boolean freeVersionBanner() {
        SendTest.tap(surface, 240, 287);    // Play
        Canvas game = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        surface.onDraw(game);
        return shadowOf(game).getDescription().contains("taken from Rect(0, 0 - 150, 27)");
    }

    @Test
    public void unpaidPurchaseFromTheAdsButtonChangesNothing() {
        start();
        assertTrue(labels().contains("Eliminate The Ads!"));
        SendTest.tap(surface, 240, 640);    // Eliminate The Ads!
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.ownedProducts.isEmpty());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertSame(activity.adContainer, activity.adView.getParent());
        assertTrue(labels().contains("Eliminate The Ads!"));
        assertTrue(freeVersionBanner());
    }

    @Test
    public void ownedAdFreeProductHidesButtonBannerAndAd() {
        BillingStandIn.markOwned("com.beldanix.bday.eliminate_ads_local_and_send_permanent");
        start();
        assertFalse(labels().contains("Eliminate The Ads!"));
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertFalse(freeVersionBanner());
    }

    @Test
    public void paidSendingStartsThePurchaseOrSaysItCant() {
        start();
        SendTest.tap(surface, 240, 720);    // Options...
        for (int i = 0; i < 60; i++) {
            surface.onDraw(screen);
        }
        SendTest.tap(surface, 240, 210);    // Send to a Friend
        ((EditText) activity.sendFriendDialog.findViewById(R.id.sender_name)).setText("Bob");
        activity.sendFriendDialog.findViewById(R.id.send_paid_radiobutton).performClick();
        activity.sendFriendDialog.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.sendFriendDialog.isShowing());
        assertSame(activity.sendFriendDialog, ShadowDialog.getLatestDialog());
        assertEquals(0, activity.greetingStore.database.countRows("outbox"));

        BillingStandIn.setSupported(false);
        activity.showDialog(4);
        activity.sendFriendDialog.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity.sendFriendDialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.greetingStore.database.countRows("outbox"));
    }
}
