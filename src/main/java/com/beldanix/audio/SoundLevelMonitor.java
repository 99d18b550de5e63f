package com.beldanix.audio;

/**
 * Noise gate over the average spectrum level, with separate open and close thresholds.
 */
public final class SoundLevelMonitor extends AudioAnalyzer {
	/**
	 * The average noise level above which the gate opens.
	 */
	public final float startThreshold = -27;
	/**
	 * The average noise level below which the gate closes.
	 */
	public final float stopThreshold = -32;
	/**
	 * The maximal fluctuation of the noise level.
	 */
	public final float maxSpread = 5;

	/**
	 * The average noise level.
	 */
	private double averageLevel = 0;
	/**
	 * The deviation of noise levels.
	 */
	private double levelDeviation = 0;
	/**
	 * The user listener.
	 */
	private LevelListener listener = null;
	/**
	 * The current noise-gate state.
	 */
	private int gateState = GateState.CLOSED;
	/**
	 * Whether monitor is active or not.
	 */
	private boolean running = false;

	/**
	 * Constructor.
	 */
	public SoundLevelMonitor() {
		super();
	}

	public final void setListener(final LevelListener listener) {
		this.listener = listener;
	}

	@Override
	protected final void onSpectrum(final float[] levels) {
		double average = 0;
		for (final float amplitude : levels) {
			// Each bin becomes 10 * log10 of its magnitude plus 0.5. A zero bin gives negative
			// infinity, which drags the average to negative infinity too.
			average += 10.0 * Math.log10(Math.abs(amplitude)) + 0.5;
		}
		averageLevel = average / levels.length;
		double deviation = 0;
		// This is the same bin count as levels.length, because magnitudes is always sized fftSize
		// / 2.
		final int count = fftSize / 2;
		for (int index = 0; index < count; ++index) {
			final double level = 10.0 * Math.log10(Math.abs(levels[index]))
					+ 0.5;
			final double diff = level - averageLevel;
			deviation += diff * diff;
		}
		levelDeviation = Math.sqrt(deviation / count);
		// Opens above -27 only while the spread stays under 5, and closes only below -32. Between
		// the two, e.g. at -30, the gate keeps its state and only the level is reported.
		if (averageLevel > startThreshold && levelDeviation < maxSpread) {
			// Without a listener the gate state never changes.
			if (gateState == GateState.CLOSED && listener != null) {
				gateState = GateState.OPEN;
				listener.onGateOpen();
			}
			if (listener != null) {
				listener.onLevel(averageLevel);
			}
		} else if (averageLevel < stopThreshold) {
			if (gateState == GateState.OPEN && listener != null) {
				gateState = GateState.CLOSED;
				listener.onGateClose();
				// After closing, the level is reported as negative infinity.
				listener.onLevel(Double.NEGATIVE_INFINITY);
			}
		} else if (listener != null) {
			listener.onLevel(averageLevel);
		}
	}

	@Override
	protected final void processBuffer(final short[] buffer) {
		super.processBuffer(buffer);
	}

	@Override
	public final void start() throws Exception {
		super.start();
		// Set only after super.start() returns, so a failed start leaves this false.
		running = true;
	}

	@Override
	public final void stop() {
		super.stop();
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}
}
