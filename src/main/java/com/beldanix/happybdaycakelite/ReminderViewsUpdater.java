/*
 * Enables or disables the reminder's two texts, its spinner and its time picker together, to match
 * the activity's reminderEnabled flag. It looks them up in reminderView on each run, so that view
 * must already be inflated. A missing id gives null and then a NullPointerException.
 */
package com.beldanix.happybdaycakelite;

import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

final class ReminderViewsUpdater implements Runnable
{
	ReminderViewsUpdater(HappyBirthdayCakeLite h)
	{
		activity = h;
	}

	@Override
	public final void run()
	{
		TextView textview = (TextView)activity.reminderView.findViewById (R.id.occasion_reminder_text1);
		TextView textview1 = (TextView)activity.reminderView.findViewById (R.id.occasion_reminder_text2);
		Spinner spinner = (Spinner)activity.reminderView.findViewById (R.id.occasion_reminder_spinner);
		TimePicker timepicker = (TimePicker)activity.reminderView.findViewById (R.id.occasion_reminder_time_picker);
		textview.setEnabled (activity.reminderEnabled);
		textview1.setEnabled (activity.reminderEnabled);
		spinner.setEnabled (activity.reminderEnabled);
		timepicker.setEnabled (activity.reminderEnabled);
	}

	final HappyBirthdayCakeLite activity;
}
