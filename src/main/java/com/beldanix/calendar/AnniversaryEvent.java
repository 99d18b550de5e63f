package com.beldanix.calendar;

/**
 * Class for represent a wedding anniversary event
 * 
 * 
 */
public class AnniversaryEvent extends DateEventData {

	/**
	 * This label starts the text built by toString(Calendar, Resources).
	 */
	@Override
	public String getEventType() {
		return "Anniversary";
	}

}
