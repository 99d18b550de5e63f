package com.beldanix.audio;

/**
 * Base audio source whose start and stop do nothing until a subclass overrides them.
 */
public class AudioSource {
	/**
	 * Constructor.
	 */
	public AudioSource() {
		super();
	}

	/**
	 * Access method to start the analyzer.
	 * 
	 * @throws Exception
	 *             if something wrong
	 */
	public void start() throws Exception {
	}

	/**
	 * Access method to stop the analyzer.
	 */
	public void stop() {
	}
}
