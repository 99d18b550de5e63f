package com.beldanix.audio;

import com.beldanix.audio2.AudioListener;

/**
 * Hands each recorded buffer to the analyzer and runs the analysis on the thread that calls
 * onData().
 */
final class AnalyzerCallback extends AudioListener {
	/**
	 * Constructor.
	 * 
	 * @param analyzer
	 *            the analyzer
	 */
	AnalyzerCallback(final AudioAnalyzer analyzer) {
		super();
		this.analyzer = analyzer;
	}

	@Override
	public final void onError(final int errorCode) {
		synchronized (analyzer) {
			// Acquire the lock to update the state variable enough
			// that all threads can stop now
			analyzer.state = errorCode;
		}
	}

	@Override
	public final void onData(final short[] buffer) {
		// Store the latest buffer & increment count (will cause worker to
		// execute)

		synchronized (analyzer) {
			analyzer.buffer = buffer;
			analyzer.count++;
		}

		// Each put causes count increment, MUST ensure that each buffer
		// has finished processing (i.e. doesn't need the lock) before we
		// acquire it to do another put()
		short[] aBuffer = null;
		synchronized (analyzer) {
			// A buffer is taken only when its count is newer than the last one processed, so no
			// count is analyzed twice.
			if ((analyzer.buffer != null)
					&& (analyzer.count > analyzer.lastProcessed)) {
				analyzer.lastProcessed = analyzer.count;
				aBuffer = analyzer.buffer;
			}
		}
		if (aBuffer != null) {
			// Processing runs outside the analyzer lock, so onError() can still set the state
			// meanwhile.
			analyzer.processBuffer(aBuffer);
		}
	}

	final AudioAnalyzer analyzer;
}
