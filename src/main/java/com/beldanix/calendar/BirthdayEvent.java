package com.beldanix.calendar;

/**
 * Class to model a birthday event
 * 
 * 
 */
public class BirthdayEvent extends DateEventData {

	/**
	 * This label starts the text built by toString(Calendar, Resources).
	 */
	@Override
	public String getEventType() {
		return "Birthday";
	}

}
