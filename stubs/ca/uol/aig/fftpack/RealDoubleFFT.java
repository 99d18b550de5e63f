package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Stand-in for jfftpack's RealDoubleFFT, which no registry serves: a real forward FFT of real data
 * (by JTransforms), in place, in FFTPACK's layout r0, re1, im1, re2, im2, ..., r(n/2).
 */
public final class RealDoubleFFT {
    private final int n;
    private final DoubleFFT_1D fft;

    public RealDoubleFFT(int n) {
        this.n = n;
        this.fft = new DoubleFFT_1D(n);
    }

    public final void ft(double[] data) {
        fft.realForward(data);
        if (n < 3) {
            return;
        }
        // JTransforms keeps re(n/2) in slot 1 and each pair one slot later than FFTPACK.
        double nyquist = data[1];
        for (int k = 1; k < n / 2; k++) {
            data[2 * k - 1] = data[2 * k];
            data[2 * k] = data[2 * k + 1];
        }
        data[n - 1] = nyquist;
    }
}
