/*
 * Robolectric tests of the occasion reminder. They check that the settings dialog's checkbox turns
 * the day spinner and time picker on and off, and that the settings survive a new start with the
 * daily alarm set to the chosen time. They also run that alarm, which posts one notification per
 * contact event due within the days ahead once READ_CONTACTS is granted. Each test begins with
 * start(), which builds a fresh TestApp and keeps it in app so stopApp can destroy it afterwards.
 * TestApp.idle runs the main looper's pending work after each step.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.beldanix.calendar.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * The TestApp started most recently. start() replaces it, so after a restart within a test
     * only the newest one is left for stopApp to destroy; the test destroys the earlier one
     * itself.
     */
    TestApp app;

    @After
    public void stopApp() {
        app.destroy();
    }

    private HappyBirthdayCakeLite start() {
        app = new TestApp();
        return app.activity;
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Shows the dialog with id 1 and idles so it is created and shown. It is then fetched as the
     * latest shown dialog, so no other dialog may open in between.
     */
    private AlertDialog occasionDialog(HappyBirthdayCakeLite activity) {
        activity.showDialog(1);
        TestApp.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void settingsFollowTheCheckBoxAndAreKept() {
        HappyBirthdayCakeLite activity = start();
        AlertDialog dialog = occasionDialog(activity);
        CheckBox enabled = (CheckBox) dialog.findViewById(R.id.occasion_reminder_checkbox);
        // With fresh preferences the reminder starts enabled.
        assertTrue(enabled.isChecked());
        enabled.performClick();
        TestApp.idle();
        assertFalse(dialog.findViewById(R.id.occasion_reminder_spinner).isEnabled());
        assertFalse(dialog.findViewById(R.id.occasion_reminder_time_picker).isEnabled());
        // Confirming with the reminder off must leave no alarm scheduled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());

        // Activity.showDialog creates a managed dialog once and shows that same instance again, so
        // enabled still refers to this dialog's checkbox; clicking it turns the reminder back on.
        dialog = occasionDialog(activity);
        enabled.performClick();
        TestApp.idle();
        assertTrue(dialog.findViewById(R.id.occasion_reminder_text1).isEnabled());
        // The days' drop-down text is 15 scaled pixels: 30 pixels at density 2.
        Spinner days = (Spinner) dialog.findViewById(R.id.occasion_reminder_spinner);
        assertEquals(30f, ((TextView) days.getAdapter().getDropDownView(0, null, days)).getTextSize(), 0.01f);
        ((Spinner) dialog.findViewById(R.id.occasion_reminder_spinner)).setSelection(3);
        ((TimePicker) dialog.findViewById(R.id.occasion_reminder_time_picker)).setHour(20);
        ((TimePicker) dialog.findViewById(R.id.occasion_reminder_time_picker)).setMinute(30);
        // Lets the selection and time changes settle before the positive button saves them.
        TestApp.idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is destroyed and a new one is started below, so the settings can come back
        // only from what was saved, not from the old dialog's views.
        app.destroy();

        AlertDialog again = occasionDialog(start());
        assertTrue(((CheckBox) again.findViewById(R.id.occasion_reminder_checkbox)).isChecked());
        assertEquals(3, ((Spinner) again.findViewById(R.id.occasion_reminder_spinner)).getSelectedItemPosition());
        assertEquals(20, ((TimePicker) again.findViewById(R.id.occasion_reminder_time_picker)).getHour());
        assertEquals(30, ((TimePicker) again.findViewById(R.id.occasion_reminder_time_picker)).getMinute());
        // The time is kept as minutes after midnight: 20 × 60 + 30 = 1230.
        assertEquals(20 * 60 + 30, AppPreferences.occasionReminderTime);
        // The next alarm, read in the default time zone, must fall at 20:30.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(20, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
    }

    /**
     * Moves today by days, then back by yearsBack years, and formats the result with pattern. For
     * example, inDays(2, 30, "yyyy-MM-dd") gives a date thirty years back whose next anniversary
     * is in two days; with "--MM-dd" the dashes are copied literally and the year is left out.
     */
    private static String inDays(int days, int yearsBack, String pattern) {
        Calendar date = CalendarUtils.todaysCalendar();
        date.add(Calendar.DAY_OF_MONTH, days);
        date.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat(pattern).format(date.getTime());
    }

    @Test
    public void dailyAlarmNotifiesEventsDueWithinTheDaysAhead() throws Exception {
        // Contact 1 has a birthday in two days (30 years) and contact 2 an anniversary in nine
        // days. Contact 3 has a birthday tomorrow with no year and an anniversary today (12
        // years).
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY)
                .addContact(1, "Ann", "ann@example.com").addEvent(1, Event.TYPE_BIRTHDAY, inDays(2, 30, "yyyy-MM-dd"))
                .addContact(2, "Bob", "bob@example.com").addEvent(2, Event.TYPE_ANNIVERSARY, inDays(9, 5, "yyyy-MM-dd"))
                .addContact(3, "Cleo", "cleo@example.com").addEvent(3, Event.TYPE_BIRTHDAY, inDays(1, 0, "--MM-dd"))
                .addEvent(3, Event.TYPE_ANNIVERSARY, inDays(0, 12, "yyyy-MM-dd"));
        // Written to the app's preference file before start(), so the new activity reads three
        // days ahead when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("HbclPrefFile", Context.MODE_PRIVATE).edit()
                .putInt("OccasionReminderDaysAhead", 3).commit();
        start();

        // Starting the app alone has scheduled the reminder as an alarm that repeats daily.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        alarm.operation.send();     // without READ_CONTACTS: no contacts read, nothing posted
        TestApp.idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // The same alarm fires again, now with contacts readable.
        alarm.operation.send();
        TestApp.idle();
        List<Notification> notifications = new ArrayList<Notification>(shadowOf(manager).getAllNotifications());
        // Notifications are put in sort-key order; the expected list needs that order to run from
        // the soonest event to the latest.
        notifications.sort((a, b) -> a.getSortKey().compareTo(b.getSortKey()));
        List<String> notified = new ArrayList<String>();
        for (Notification notification : notifications) {
            // Each notification becomes "title: text" so the whole list compares at once.
            notified.add(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        // Soonest first; Bob's anniversary is beyond the three days ahead; Cleo's birthday has no year.
        assertEquals(Arrays.asList("Cleo: Anniversary today (12 years)", "Cleo: Birthday tomorrow",
                "Ann: Birthday in 2 days (30 years)"), notified);
    }
}
