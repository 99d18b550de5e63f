package com.beldanix.calendar;

import android.content.res.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * General calendar event model class
 * 
 * 
 */
public class DateEventData implements Comparable<DateEventData> {
	protected int _id;
	protected int raw_contact_id;
	protected String data1;
	protected boolean mHasYear = true;
	public static String mDateFailedToParse;
	/**
	 * Parsers are tried in order and the first that accepts the text wins, so longer or
	 * year-bearing patterns must come before shorter ones. "yy" comes before "yyyy": it reads a
	 * two-digit year in the current century and a longer one as written, while "yyyy" would read
	 * 17 as the year 17. hasYear records whether the winning pattern carried a year.
	 */
	private static final DateParser[] DateParserHelperArray = {
			new DateParser(new SimpleDateFormat("yy-MM-dd"),
					true), // 17-04-03
			new DateParser(new SimpleDateFormat("yyyy-MM-dd"),
					true), // 2017-04-03
			new DateParser(DateFormat.getDateInstance(DateFormat.SHORT), true), // 4/22/17
			new DateParser(new SimpleDateFormat("yy-MM-dd"),
					true),
			new DateParser(new SimpleDateFormat("--MM-dd"),
					false), // --04-03
			new DateParser(new SimpleDateFormat("--dd-MM"),
					false), // --03-04
			new DateParser(new SimpleDateFormat("-MM-dd"),
					false), // -04-03
			new DateParser(new SimpleDateFormat("-dd-MM"),
					false), // -03-04
			new DateParser(new SimpleDateFormat("MM-dd"), false), // 04-03
			new DateParser(new SimpleDateFormat("dd-MM"), false), // 03-04
			new DateParser(new SimpleDateFormat("yyyyMMdd'T'HHmmss"), true), // 20170403T120000
	};
	protected Date date;
	protected boolean mParsedDate = false;

	/**
	 * On success this sets date, mHasYear and mParsedDate. Otherwise it falls back to epoch
	 * milliseconds, e.g. "0" gives the epoch start. If that also fails, the text is kept in the
	 * shared static field and date is left unchanged.
	 */
	private void parseCalendar(final String dateString) {
		Date newDate = null;

		for (int i = 0; i < DateParserHelperArray.length; i++) {
			// tries to parse the date.. returns NULL if it can't
			newDate = DateParserHelperArray[i].parse(dateString);

			// if date was found, you know the specific pattern
			if (newDate != null) {
				mHasYear = DateParserHelperArray[i].hasYear;
				mParsedDate = true;
				date = newDate;
				break;
			}
		}

		if (newDate == null) {
			// just converts whole string into a Date object
			try {
				newDate = new Date(Long.parseLong(dateString));
				mParsedDate = true;
				date = newDate;
				mHasYear = true;
			} catch (final NumberFormatException numberException) {
				mDateFailedToParse = dateString;
				mParsedDate = false;
			}
		}
	}

	@Override
	public int compareTo(final DateEventData other) {

		// The date is parsed lazily on first use.
		if (!mParsedDate) {
			parseCalendar(data1);
		}

		final Calendar todaysDate = CalendarUtils.todaysCalendar();

		if (this.date == null)
			mDateFailedToParse = data1;

		// The result is the difference between the two spans to the next occurrence from today.
		// The other event is parsed through getDate().
		return CalendarUtils.timeSpanToNextDateEvent(todaysDate, this.date)
				- CalendarUtils.timeSpanToNextDateEvent(todaysDate,
						other.getDate());
	}

	public String getData1() {
		return data1;
	}

	public Date getDate() {
		if (!mParsedDate) {
			parseCalendar(data1);
		}

		if (date == null)
			mDateFailedToParse = data1;

		return date;
	}

	public String getEventType() {
		return null;
	}

	public int getRaw_contact_id() {
		return raw_contact_id;
	}

	public int get_id() {
		return _id;
	}

	public boolean hasYear() {
		return mHasYear;
	}

	public void setData1(final String data1) {
		this.data1 = data1;
		parseCalendar(data1);
	}

	@Override
	public String toString() {
		return String.format("{%d, %d, '%s'}", _id, raw_contact_id,
				String.valueOf(data1));
	}

	/**
	 * Builds text such as "Birthday in 5 days (30 years)", or uses "today" or "tomorrow" for 0 and
	 * 1 days. A date that could not be parsed gives the event type alone, such as "Birthday".
	 */
	public String toString(final Calendar todaysDate, final Resources res) {
		if (date == null) {
			return getEventType();
		}

		// gets calendar of the returned date
		final Calendar instanceToNextEvent = Calendar.getInstance();
		instanceToNextEvent.setTime(date);
		int age;

		// the calendar of the next occurrence of the date-event
		final Calendar dateOfNextEventCal = CalendarUtils.calcNextDateEvent(
				todaysDate, instanceToNextEvent);

		// gets the number of days until next date-event
		final int daysFromEvent = CalendarUtils.timeSpanInDays(todaysDate,
				dateOfNextEventCal);

		// years between the original date and the next occurrence
		age = dateOfNextEventCal.get(Calendar.YEAR)
				- instanceToNextEvent.get(Calendar.YEAR);

		String eventTypeString = getEventType();

		switch (daysFromEvent) {
		case 0:
			eventTypeString += " today";
			break;
		case 1:
			eventTypeString += " tomorrow";
			break;
		default:
			eventTypeString += " in " + daysFromEvent + " days";
		}

		// Patterns without a year leave the formatter's default year, so age is shown only when a
		// year was parsed.
		if (mHasYear) {
			eventTypeString += " (" + age + " years)";
		}

		return eventTypeString;

	}
}
