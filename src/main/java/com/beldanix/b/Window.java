package com.beldanix.b;

/**
 * Computes various window functions for the given size. To use, you just
 * construct an object of this type with a certain size and type, and then 
 * call apply(array, length) to apply the window.
 * Window types are defined in the DefaultValues class.
 */

public final class Window {

    /**
     * A list of valid window types:
     *
     * BLACKMAN_HARRIS
     * GAUSSIAN
     * NO_WINDOW
     * EXPONENTIAL_WINDOW
     */

    /**
     * The size of this Window object.
     */
    private final int size;

    /**
     * An array to hold the coefficients of the window function.
     */
    private final double[] coefficients;

    private static final int defaultType = DefaultValues.BLACKMAN_HARRIS;

    /**
     * Creates an instance of Window with the given size and the given type.
     */
    public Window(int size, int type) {

        this.size = size;
        // NO_WINDOW leaves coefficients null, so apply changes nothing. Any type not listed below
        // keeps the array at zeros, so apply zeroes the data.
        this.coefficients = (type == DefaultValues.NO_WINDOW) ? null : new double[this.size];

        if(type == DefaultValues.BLACKMAN_HARRIS) {
            blackmanHarris(this.coefficients, size);
        } else if(type == DefaultValues.GAUSSIAN) {
            gaussian(this.coefficients, size);
        } else if(type == DefaultValues.EXPONENTIAL_WINDOW) {
            exponentialWindow(this.coefficients, size);
        }
    }


    /**
     * Fills the given array with Blackman-Harris window space.
     */
    private static void blackmanHarris(double[] coefficient,int size) {

        //const values of blackman harris function
        final double a0 = .35875;
        final double a1 = .48829;
        final double a2 = .14128;
        final double a3 = .01168;

        // The ends are 0.35875 - 0.48829 + 0.14128 - 0.01168 = 0.00006, and the middle sums to
        // 1.0. Size 1 gives 0/0 and so NaN.
        for(int i = 0;i < size;i++) {
            final double angle = Math.PI * i / (size - 1);
            coefficient[i] = a0 - a1 * Math.cos(2.0 * angle) +
                    a2 * Math.cos(4.0 * angle) - a3 * Math.cos(6.0 * angle);
        }
    }


    /**
     * Fills the given array with Gaussian window space.
     */
    private static void gaussian(double[] coefficient,int size) {
        final double sigma = 0.4;
        // The edges sit 2.5 sigma-widths out, giving exp(-3.125), about 0.044; the centre is 1.
        // Size 1 makes alpha 0 and the ratio NaN.
        final double alpha = (size - 1) / 2.0;

        for(int i = 0;i < size;i++) {
            final double distance = (i - alpha) / (sigma * alpha);
            coefficient[i] = Math.exp((-0.5) * distance * distance);
        }
    }

    /**
     * Fills the given array with exponential window data.
     */
    private static void exponentialWindow(double[] coefficient,int size) {
        // At i = 0 the exponent is -115.125 / 4, about -28.8, so the edge is near 3e-13. The peak
        // sits at size/2, half a sample right of the centre the other windows use.
        final double sigma = -115.125 / (size * size);
        final double centre = size / 2.0;

        for(int i = 0;i < size;i++) {
            coefficient[i] = Math.exp((i - centre) * (i - centre) * sigma);
        }
    }

    /**
     * Applies the instance-specific window function to the given data.
     */
    public final void apply(double[] data,int length) {

        // Only the first size entries are scaled; data may be longer but not shorter.
        if(length != this.size) {
            throw(new IllegalArgumentException("bad input count in Window: " + 
                    "constructed for " + this.size + "; given " + data.length));
        }

        if(this.coefficients != null) {
            for(int i = 0;i < this.size;i++) {
                data[i] *= this.coefficients[i];
            }
        }
    }
}
