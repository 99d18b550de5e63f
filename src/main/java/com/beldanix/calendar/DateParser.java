package com.beldanix.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Generic class to help with parsing DateEvent field (data1) in the database.
 * Uses {@link SimpleDateFormat} to parse different string formats for equivalently generic dateEvent views
 * 
 * 
 */
public final class DateParser {
	private DateFormat format;
	public Boolean hasYear;
	
	/**
	 * Pairs a format with a flag that tells whether that format carries a year.
	 */
	public DateParser(DateFormat dateFormat, Boolean year) {
		this.format = dateFormat;
		hasYear = year;
	}
	
	// parses a string according to the DateFormat inputted in constructor
	public Date parse(String dateString) {
		// Returns null instead of throwing on a mismatch, so callers can try the next format.
		Date newDate = null;

		try {
			newDate = format.parse(dateString);
		} catch (ParseException e) {
			// not in this format, return null
		} 

		return newDate;
	}
}
