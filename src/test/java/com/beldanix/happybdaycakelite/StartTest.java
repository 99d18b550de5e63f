package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsTitleScreenCountsRunAndNamesSender() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY)
                .addContact(7, "Ann Example", "ann@example.com");

        ActivityController<HappyBirthdayCakeLite> controller = Robolectric.buildActivity(HappyBirthdayCakeLite.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HappyBirthdayCakeLite activity = controller.get();
        GameSurface surface = activity.cakeController;
        assertNotNull(surface);
        surface.surfaceCreated(surface.getHolder());
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        surface.onDraw(new Canvas(screen));

        assertTrue(surface.isMenuShowing());
        assertEquals("Options...", surface.titleMenu[2].label);
        assertEquals(1, AppPreferences.numOfRuns);
        assertEquals("Ann Example", AppPreferences.senderName);
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        controller.destroy();
    }
}
