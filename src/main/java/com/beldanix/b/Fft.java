package com.beldanix.b;

import ca.uol.aig.fftpack.RealDoubleFFT;

/**
 * Wrapper class for an FFT.
 */

public final class Fft {

    /**
     * The FFT object for this Fft object.
     */
    private RealDoubleFFT transform;

    /**
     * The size of the input array for this Fft object.
     */
    private final int size;

    /**
     * The window function for this Fft object.
     */
    private Window window = null;

    /**
     * The array allocated internally for the input to the transform.
     */
    private final double[] samples;

    /**
     * Constructs an Fft object of the given size with the given 
     * window type.
     */
    public Fft(int size, int windowType) {
        this(size, new Window(size, windowType));
    }

    /**
     * Constructs an Fft object of the given size with the 
     * given window function.
     */
    private Fft(int size, Window window) {

        // Make sure the size is a power of 2.
        if(!((size > 0) && ((size&(size - 1)) == 0))) {
            // 8 & 7 is 0 and passes; 6 & 5 is 4 and throws. Size 1 also passes.
            throw(new IllegalArgumentException("size for FFT must be " +
                    "a power of 2 (was " + size + ")"));
        }

        this.window = window;
        transform = new RealDoubleFFT(size);
        this.size = size;
        samples = new double[this.size];
    }

    /**
     * Fill the given history buffer with the moving average of the
     * magnitude of the Fft of the given samples.
     */
    public final int updateAverages(float[] history, float[][] average, int averageCounter) {

        // average[i] is a ring of the last averageLength values for bin i. The returned counter
        // must be passed back on the next call. average must be non-empty, with every row as long
        // as average[0].
        if(history.length != (size / 2)) {
            throw(new IllegalArgumentException("bad history buffer size in FFT: must be " + 
                    (size / 2) + "; given " + history.length));
        }

        if(average.length != (size / 2)) {
            throw(new IllegalArgumentException("bad average buffer size in FFT: must be " + 
                    (size / 2) + "; given " + average.length));
        }

        //get counts of array
        final int averageLength = average[0].length;

        //set current average counter
        averageCounter++;
        // Advances before writing, so with 4 slots a counter of 3 wraps to 0.
        averageCounter = (averageCounter >= averageLength) ? (0) : (averageCounter);

        // DC is at 0, largest is at size/2
        final float norm = size * 0.6361f;
        // The norm is size * 0.6361, e.g. about 651.4 for size 1024.
        for (int i = 0; i < size / 2; i++) {

            // Reads samples after transform. Bin 0 uses only samples[0]; other bins combine
            // samples[2i] and samples[2i-1].
            final double magnitude = Math.sqrt(this.samples[i * 2] * this.samples[i * 2]
                    + ((i == 0) ? 0 : this.samples[i * 2 - 1] * this.samples[i * 2 - 1]));

            //get local average buffer array
            final float[] averageHistory = average[i];

            //get old average value, but remove it from avg
            final float oldAverageValue = averageHistory[averageCounter];
            final float f = (float) magnitude / norm;
            // Replacing the oldest slot moves the slot sum by new minus old, so history[i] changes
            // by (new - old) / averageLength.
            averageHistory[averageCounter] = f;

            //set average value
            history[i] = (f / averageLength) + (history[i] - oldAverageValue / averageLength);
        }

        return averageCounter;
    }

    /**
     * Transforms the internal input array, replacing it with its Fft.
     */
    public final void transform() {
        if(window != null) {
            // The window scales samples in place, so loadSamples must run again before each
            // transform.
            window.apply(samples, samples.length);
        }
        transform.ft(samples);
    }


    /**
     * Changes the Window function for this Fft object.
     */
    public final void setWindowType(int windowType) {
        window = new Window(size, windowType);
    }


    /**
     * Copies the given data into the internal array, scaling
     * it to be within [-1,1).
     */
    public final void loadSamples(short[] input,int offset,int length) {

        if(length != size) {
            throw(new IllegalArgumentException("bad input count in FFT: constructed for " + 
                    size + "; given " + input.length));
        }
        // Dividing by 32768 maps -32768..32767 into [-1, 1). input needs at least offset + size
        // elements.
        for(int i = 0;i < size;i++) {
            samples[i] = (input[offset + i]) / (32768.0);
        }
    }


    /**
     * Put the magnitude of the output buffer into the given buffer.
     */
    public final float[] getMagnitudes(float[] output) {

        // Call after transform. Bin magnitudes follow the same rule as updateAverages.
        if(output.length != (size / 2)) {
            throw(new IllegalArgumentException("bad output buffer size in FFT: must be " + 
                    (size / 2) + "; given " + output.length));
        }

        // DC is at 0, largest is at size/2
        final float norm = 0.6361f * size;
        for(int i = 0;i < size / 2;i++) {

            if(i==0) {
            	output[i] = (float) (Math.sqrt(samples[0]*samples[0]))/norm; 
            } else {
            	output[i] = (float) (Math.sqrt(samples[i*2]*samples[i*2]+samples[i*2-1]*samples[i*2-1])) / norm;
            }
        }

        return output;
    }

}
