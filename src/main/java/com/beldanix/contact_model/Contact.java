package com.beldanix.contact_model;

/**
 * Class to represent a row from the contacts table (contacts db)
 * 
 * 
 */
public class Contact {
	/**
	 * Field names match the contacts column names, because DatabaseUtils fills fields by
	 * reflection using column names.
	 */
	private int _id = 0;
	private String display_name = null;

	public Contact() {
	}

	public Contact(int __id, String display_name) {
		this._id = __id;
		this.display_name = display_name;
	}

	public String getDisplay_name() {
		// Returns the string "null" when no name was set.
		return String.valueOf(display_name);
	}

	public int get_id() {
		return _id;
	}

	@Override
	public String toString() {
		return String.format("{%d, '%s'}", _id, String.valueOf(display_name));
	}
}
