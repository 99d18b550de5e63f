/*
 * Tests that SoundLevelMonitor's gate depends on both loudness and evenness. hear feeds a spectrum
 * of 128 bins alternating around a chosen decibel level, and the listener logs each call as text,
 * so a single assertion checks both which calls came and their order.
 */
package com.beldanix.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundLevelMonitorTest {
    private final StringBuilder events = new StringBuilder();
    private final SoundLevelMonitor monitor = new SoundLevelMonitor();

    private void hear(double level, double spread) {
        float[] bins = new float[128];
        for (int i = 0; i < bins.length; i++) {
            double db = level + (i % 2 == 0 ? spread : -spread);
            // Converts decibels back to power as 10^(dB/10), less a half-decibel offset; alternate
            // bins sit spread dB above and below level.
            bins[i] = (float) Math.pow(10, (db - 0.5) / 10);
        }
        monitor.onSpectrum(bins);
    }

    @Test
    public void gateOpensAboveStartAndClosesBelowStop() {
        monitor.setListener(new LevelListener() {
            @Override
            public void onGateOpen() {
                events.append("open ");
            }

            @Override
            public void onLevel(double level) {
                events.append(Double.isInfinite(level) ? "-inf " : Math.round(level) + " ");
            }

            @Override
            public void onGateClose() {
                events.append("close ");
            }
        });
        hear(-20, 6);  // loud but uneven: stays closed, level reported
        hear(-30, 0);  // between the thresholds: reported
        hear(-26, 0);  // above -27 and even: opens
        hear(-30, 0);  // between: stays open
        hear(-33, 0);  // below -32: closes
        hear(-33, 0);  // already closed: nothing
        // The two -33 spectra yield only close and a single -inf, so no level below the stop
        // threshold is reported as a number.
        assertEquals("-20 -30 open -26 -30 close -inf ", events.toString());
    }
}
