package com.beldanix.audio;

import com.beldanix.audio2.AudioRecorder;
import com.beldanix.b.DefaultValues;
import com.beldanix.b.Fft;

/**
 * Runs an FFT over the tail of each recorded buffer and passes the magnitudes to onSpectrum().
 * When historyLength is above 1, those magnitudes are averaged first.
 */
public class AudioAnalyzer extends AudioSource {
	/**
	 * The size of the FFT window.
	 */
	protected int fftSize = 256;

	/**
	 * The FFT window type.
	 */
	private int windowType = DefaultValues.WINDOW_TYPE;

	/**
	 * The decimation factor.
	 */
	private int decimation = 1;

	/**
	 * The length of the history buffer.
	 */
	private int historyLength = 4;

	/**
	 * The audio buffer.
	 */
	short[] buffer;
	/**
	 * The audio buffer count.
	 */
	long count = 0;

	/**
	 * The state.
	 */
	int state = 0;
	/**
	 * The last tick we processed.
	 */
	long lastProcessed = 0;

	/**
	 * Engine for recording.
	 */
	private final AudioRecorder audioEngine = new AudioRecorder();

	/**
	 * The FFT transform.
	 */
	private Fft fftTransform = new Fft(this.fftSize, this.windowType);
	/**
	 * The array to store magnitude values.
	 */
	private float[] magnitudes = new float[this.fftSize / 2];
	/**
	 * The history buffer for averaging magnitudes.
	 */
	private float[][] history = new float[this.fftSize / 2][this.historyLength];
	/**
	 * The current history index.
	 */
	private int historyIndex = 0;

	/**
	 * Constructor.
	 */
	public AudioAnalyzer() {
		super();
	}

	/**
	 * Enlarges the processing buffer.
	 */
	public final void enlarge() {
		// The transform, magnitudes and history sizes all derive from fftSize, so they are rebuilt
		// together: 1024 gives 512 bins. The recorder size is read only in start(), so it changes
		// from the next start.
		fftSize = 1024;
		fftTransform = new Fft(fftSize, windowType);
		magnitudes = new float[fftSize / 2];
		history = new float[fftSize / 2][historyLength];
	}

	/**
	 * Sets the window type.
	 * 
	 * @param type
	 *            the window type
	 */
	public final void setWindowType(final int type) {
		windowType = type;
		fftTransform.setWindowType(type);
	}

	/**
	 * Processes the results.
	 * 
	 * @param amp
	 *            the amplitudes
	 */
	protected void onSpectrum(final float[] amp) {
	}

	/**
	 * Processes one buffer's worth of data
	 * 
	 * @param buf
	 *            the buffer
	 */
	protected void processBuffer(final short[] buf) {

		// Load samples from buffer
		synchronized (buf) {
			// Reads only the last fftSize samples, so buf must hold at least fftSize. With fftSize
			// 256 and decimation 2 the buffer holds 512 samples and samples 256..511 are used.
			final int start = buf.length - this.fftSize;
			fftTransform.loadSamples(buf, start, fftSize);
			// Notify the audio engine so that if
			// it was waiting for a buffer, it
			// can be given back & reused.
			buf.notify();
		}

		// Transform
		fftTransform.transform();

		// A history length of 1 means no averaging, so the raw magnitudes are used.
		if (historyLength <= 1) {
			// No averaging - avoid all the overhead
			fftTransform.getMagnitudes(magnitudes);
		} else {
			// Update averages
			historyIndex = fftTransform.updateAverages(magnitudes,
					history, historyIndex);
		}
		// Render & process etc
		onSpectrum(magnitudes);
	}

	/**
	 * Configures a decimation factor of 2. Records buffers of twice the size of
	 * the FFT and uses the 2nd half of the buffer for input.
	 */
	public final void useDecimation() {
		// Takes effect only on the next start(), where the record size is computed.
		decimation = 2;
	}

	/**
	 * Disable spectrum averaging.
	 */
	public final void disableHistory() {
		// The history array is rebuilt at the new width and the index reset, so the index stays
		// within range.
		historyLength = 1;
		history = new float[fftSize / 2][historyLength];
		historyIndex = 0;
	}

	@Override
	public void start() throws Exception {
		// Start background audio engine for data
		count = 0;
		// The counters restart together, so the first buffer of a new run counts as newer than
		// lastProcessed.
		lastProcessed = 0;
		state = 0;

		// Record size is fftSize times decimation, e.g. 256 * 2 = 512 samples.
		audioEngine.start(fftSize * decimation, new AnalyzerCallback(this));
	}

	@Override
	public void stop() {
		// Stop engine
		audioEngine.stop();
	}

}
