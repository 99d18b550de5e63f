/*
 * Checks that a pure sine of 5 cycles over a 64-sample unwindowed frame leaves energy only in bin
 * 5, with every other bin within 0.001 of zero.
 */
package com.beldanix.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FftTest {
    @Test
    public void sineShowsAsOnePeakAtItsBin() {
        int size = 64;
        short[] samples = new short[size];
        for (int i = 0; i < size; i++) {
            // 16384 out of a full scale of 32768; exactly 5 whole cycles in the frame put all the
            // energy in one bin, with no leakage into its neighbours.
            samples[i] = (short) Math.round(16384 * Math.sin(2 * Math.PI * 5 * i / size));
        }
        Fft fft = new Fft(size, DefaultValues.NO_WINDOW);
        fft.loadSamples(samples, 0, size);
        fft.transform();
        float[] magnitudes = fft.getMagnitudes(new float[size / 2]);

        // Amplitude 0.5 gives |X(5)| = 0.5 * 64 / 2 = 16, divided by the norm 0.6361 * 64.
        for (int bin = 0; bin < size / 2; bin++) {
            assertEquals("bin " + bin, bin == 5 ? 16 / (0.6361f * size) : 0f, magnitudes[bin], 1e-3f);
        }
    }
}
