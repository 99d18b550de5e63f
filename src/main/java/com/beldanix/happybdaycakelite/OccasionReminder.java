/*
 * Keeps a daily alarm that wakes this receiver and, on each firing, posts one notification per
 * contact birthday or anniversary whose next occurrence is no more than occasionReminderDaysAhead
 * days away. schedule has to be called again after the reminder settings change: it cancels the
 * earlier alarm and sets a new one only while the reminder is enabled. onReceive loads
 * AppPreferences itself, then reads contacts only when both the setting and the READ_CONTACTS
 * permission allow it. Notifications are ordered soonest first and each opens the main activity.
 */
package com.beldanix.happybdaycakelite;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.beldanix.calendar.AnniversaryEvent;
import com.beldanix.calendar.BirthdayEvent;
import com.beldanix.calendar.CalendarUtils;
import com.beldanix.calendar.DateEventData;
import com.beldanix.contact_model.Contact;
import com.beldanix.contact_model.ContactProvider;
import com.beldanix.contact_model.RawContact;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Once a day at the reminder time, while the occasion reminder is enabled, notifies each contact's
 * birthday and anniversary that is due within the days ahead.
 */
public final class OccasionReminder extends BroadcastReceiver {
    /**
     * The same id creates the channel on Android 8 and later and builds each notification, so the
     * two uses must match.
     */
    static final String CHANNEL = "occasion_reminder";

    /** Sets the daily alarm at AppPreferences.occasionReminderTime (minutes after midnight), or cancels it. */
    static void schedule(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and target with no extras each time, so this PendingIntent matches
        // the one set earlier and cancel can remove it.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, OccasionReminder.class),
                PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first leaves at most one alarm, whether the reminder is now enabled or not.
        alarms.cancel(alarm);
        if (AppPreferences.occasionReminderEnabled) {
            Calendar next = CalendarUtils.todaysCalendar();
            // Minutes after midnight split into hours and minutes: 1230 gives 20:30.
            next.set(Calendar.HOUR_OF_DAY, AppPreferences.occasionReminderTime / 60);
            next.set(Calendar.MINUTE, AppPreferences.occasionReminderTime % 60);
            // A time already passed today, or exactly now, moves to tomorrow so the first firing
            // lies in the future.
            if (!next.after(Calendar.getInstance())) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            // From API 19 the system may shift repeating alarms, so the daily firing time is
            // approximate.
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are loaded here because the broadcast can arrive before anything else in the
        // process has loaded them.
        AppPreferences.load(context);
        // Contacts are read only with READ_CONTACTS, which ContentAnimationListener asks for.
        if (AppPreferences.occasionReminderEnabled && ContextCompat.checkSelfPermission(context,
                "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            remind(context);
        }
    }

    private static void remind(Context context) {
        ContactProvider provider = new ContactProvider(context.getContentResolver());
        // Events carry a raw contact id and raw contacts carry a contact id; both maps are read
        // once so the loop below resolves each event's name without further queries.
        Map<Integer, RawContact> rawContacts = provider.getRawContacts();
        Map<Integer, Contact> contacts = provider.getContacts();
        List<DateEventData> due = new ArrayList<DateEventData>();
        due.addAll(provider.getContactEvents(BirthdayEvent.class, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY).values());
        due.addAll(provider.getContactEvents(AnniversaryEvent.class, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY).values());
        Calendar today = CalendarUtils.todaysCalendar();
        // Walking backwards lets remove(i) drop an entry without shifting the ones still to check.
        // Events with no date, or with the next occurrence more than occasionReminderDaysAhead
        // days off, are dropped: with 3 days ahead, an event 3 days away stays and one 4 days away
        // goes.
        for (int i = due.size() - 1; i >= 0; i--) {
            if (due.get(i).getDate() == null
                    || CalendarUtils.timeSpanToNextDateEvent(today, due.get(i).getDate()) > AppPreferences.occasionReminderDaysAhead) {
                due.remove(i);
            }
        }
        // Sorts by the events' natural order, which DateEventDataTest shows puts the soonest next
        // occurrence first.
        Collections.sort(due);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one whose id already exists does not add a
        // second channel, so doing this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Occasion reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, HappyBirthdayCakeLite.class),
                PendingIntent.FLAG_IMMUTABLE);
        for (int i = 0; i < due.size(); i++) {
            DateEventData event = due.get(i);
            RawContact raw = rawContacts.get(event.getRaw_contact_id());
            // A missing raw contact or contact falls back to the title "A contact" rather than
            // failing.
            Contact contact = raw == null ? null : contacts.get(raw.getContact_id());
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.pigeon_logo)
                    .setContentTitle(contact == null ? "A contact" : contact.getDisplay_name())
                    .setContentText(event.toString(today, context.getResources()))
                    .setSortKey(String.format(Locale.US, "%04d", i))
                    .setContentIntent(open)
                    .setAutoCancel(true);
            // The event's id is the notification id, so a later run replaces rather than repeats
            // the notification for the same event.
            notifications.notify(event.get_id(), builder.build());
        }
    }
}
