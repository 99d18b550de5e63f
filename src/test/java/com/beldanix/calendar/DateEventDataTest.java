/*
 * Tests DateEventData's summary text and ordering against dates built relative to today, so the
 * expectations hold whatever day the tests run. daysFromToday shifts today by a number of days and
 * back by a number of years and formats the result, and event stores that string as data1. The
 * summary counts days to the next occurrence and gives the age reached on that occurrence.
 */
package com.beldanix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class DateEventDataTest {
    private static String daysFromToday(int days, int yearsBack, String pattern) {
        Calendar date = CalendarUtils.todaysCalendar();
        date.add(Calendar.DAY_OF_MONTH, days);
        date.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat(pattern).format(date.getTime());
    }

    private static DateEventData event(DateEventData event, String data1) {
        event.setData1(data1);
        return event;
    }

    @Test
    public void textTellsDaysToNextOccurrenceAndAge() {
        Calendar today = CalendarUtils.todaysCalendar();
        assertEquals("Birthday in 5 days (30 years)",
                event(new BirthdayEvent(), daysFromToday(5, 30, "yyyy-MM-dd")).toString(today, null));
        assertEquals("Anniversary today (10 years)",
                event(new AnniversaryEvent(), daysFromToday(0, 10, "yyyy-MM-dd")).toString(today, null));
        // The year count is not made singular: one year reads "1 years".
        assertEquals("Birthday tomorrow (1 years)",
                event(new BirthdayEvent(), daysFromToday(1, 1, "yyyy-MM-dd")).toString(today, null));
        // A two-digit year is in the current century; a date that can't be read has no days.
        assertEquals("Birthday in 5 days (30 years)",
                event(new BirthdayEvent(), daysFromToday(5, 30, "yy-MM-dd")).toString(today, null));
        assertEquals("Birthday", event(new BirthdayEvent(), "next spring").toString(today, null));
        // Yesterday's date comes round again next year.
        assertEquals("Birthday in " + CalendarUtils.timeSpanInDays(today, nextYearLessOneDay(today)) + " days (21 years)",
                event(new BirthdayEvent(), daysFromToday(-1, 20, "yyyy-MM-dd")).toString(today, null));
    }

    private static Calendar nextYearLessOneDay(Calendar today) {
        // Cloned so that today, which the other assertions share, is left unchanged.
        Calendar next = (Calendar) today.clone();
        // Going back a day and then forward a year gives yesterday's date next year: on 10 May it
        // yields 9 May of the following year.
        next.add(Calendar.DAY_OF_MONTH, -1);
        next.add(Calendar.YEAR, 1);
        return next;
    }

    @Test
    public void eventsOrderBySoonestNextOccurrence() {
        DateEventData soon = event(new BirthdayEvent(), daysFromToday(2, 40, "yyyy-MM-dd"));
        DateEventData later = event(new BirthdayEvent(), daysFromToday(9, 5, "yyyy-MM-dd"));
        // compareTo has to agree in both directions: 2 days ahead sorts before 9 days ahead.
        assertTrue(soon.compareTo(later) < 0);
        assertTrue(later.compareTo(soon) > 0);
    }
}
