package com.beldanix.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic for yearly date events.
 */
public final class CalendarUtils {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private CalendarUtils() {
	}

	/** Today at midnight. */
	public static Calendar todaysCalendar() {
		final Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	/** The event's next occurrence on or after today, at midnight. */
	public static Calendar calcNextDateEvent(final Calendar today, final Calendar date) {
		final Calendar next = (Calendar) today.clone();
		next.set(today.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		if (next.before(today)) {
			next.set(today.get(Calendar.YEAR) + 1, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		}
		return next;
	}

	/** Whole days from first to second. */
	public static int timeSpanInDays(final Calendar first, final Calendar second) {
		return (int) Math.round((double) (second.getTimeInMillis() - first.getTimeInMillis()) / DAY_MS);
	}

	/** Days from today to the event's next occurrence. */
	public static int timeSpanToNextDateEvent(final Calendar today, final Date date) {
		final Calendar event = Calendar.getInstance();
		event.setTime(date);
		return timeSpanInDays(today, calcNextDateEvent(today, event));
	}
}
