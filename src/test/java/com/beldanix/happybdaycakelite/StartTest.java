/*
 * Checks a first launch and a second one. It covers the title screen's labels, the run count and
 * the permissions asked for. It also checks the sender's name, which is expected to come from the
 * contact whose email matches the device's account name.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsTitleScreenCountsRunAndNamesSender() {
        // The account and contact 7 share one email, which links the account to the name.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY)
                .addContact(7, "Ann Example", "ann@example.com");

        TestApp app = new TestApp();
        // The app opens on the title screen.
        assertTrue(app.surface.isMenuShowing());
        // Play, then the ads button (billing is supported) and Options...
        assertEquals(Arrays.asList("", "Eliminate The Ads!", "Options..."), app.labels());
        // The first launch counts one run.
        assertEquals(1, AppPreferences.numOfRuns);
        // To the background and back: the system destroys the surface and creates it again.
        app.controller.pause().stop();
        // The order follows the system's: the activity is paused and stopped before its surface
        // goes, and resumed before the surface comes back.
        app.surface.surfaceDestroyed(app.surface.getHolder());
        app.controller.restart().start().resume();
        app.surface.surfaceCreated(app.surface.getHolder());
        assertEquals(Arrays.asList("", "Eliminate The Ads!", "Options..."), app.labels());
        // The first start asks for all three permissions, since none is granted.
        assertEquals(Arrays.asList("android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS",
                "android.permission.POST_NOTIFICATIONS"),
                Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions));
        // Without READ_CONTACTS the sender's name is not found; once granted, the next start finds it.
        assertEquals("", AppPreferences.senderName);
        app.destroy();
        // Granted before the second start, which must read the contact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        app = new TestApp();
        assertEquals("Ann Example", AppPreferences.senderName);
        // The permission already granted is no longer asked for.
        assertEquals(Arrays.asList("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS"),
                Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions));
        app.destroy();
    }
}
