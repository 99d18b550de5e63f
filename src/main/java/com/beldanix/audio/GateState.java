package com.beldanix.audio;

/**
 * Class describing noise-gate states.
 * 
 */
public final class GateState {
	/**
	 * Gate is open.
	 */
	public static final int OPEN = 1;
	/**
	 * Gate is closed.
	 */
	public static final int CLOSED = 2;
	/**
	 * Contains all states.
	 */
	private static final int[] ALL_STATES = { OPEN, CLOSED };

	/**
	 * Constructor.
	 */
	protected GateState() {
		// The constructor is protected in a final class, so only this package can create one.
		super();
	}
}
