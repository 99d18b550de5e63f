package com.beldanix.audio;

/**
 * Audio level listener interface.
 *
 */
public interface LevelListener {
	/**
	 * Called when quiet gate is open.
	 */
	void onGateOpen();

	/**
	 * Called when noise levels change.
	 * 
	 * @param level
	 *            the new noise level
	 */
	void onLevel(double level);

	/**
	 * Called when quiet gate is closed.
	 */
	void onGateClose();
}
