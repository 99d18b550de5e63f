/*
 * Holds one raw_contacts row, which DatabaseUtils.createIndexedMap builds through the no-argument
 * constructor, setting each field by reflection from the cursor column with the same name.
 */
package com.beldanix.contact_model;

/**
 * Class to represent a row in the raw_contacts table
 * 
 * 
 */
public class RawContact {
	/**
	 * Renaming a field breaks that name match; a null column is skipped, so its field keeps its 0
	 * or null default.
	 */
	private int _id = 0;
	private int contact_id = 0;
	private String account_type = null;
	private String account_name = null;

	public RawContact() {
	}

	public RawContact(int _id, int contact_id, String account_type,
			String account_name) {
		this._id = _id;
		this.contact_id = contact_id;
		this.account_type = account_type;
		this.account_name = account_name;
	}

	public String getAccount_name() {
		return account_name;
	}

	public String getAccount_type() {
		return account_type;
	}

	public int getContact_id() {
		return contact_id;
	}

	public int get_id() {
		return _id;
	}

	@Override
	public String toString() {
		// String.valueOf prints a missing account as 'null' in the braces.
		return String.format("{%d, %d, '%s', '%s'}", _id, contact_id,
				String.valueOf(account_type), String.valueOf(account_name));
	}
}
