/*
 * Pins compareVersions' sign convention: 1 when the second version is newer, -1 when the first is,
 * and 0 when they are equal, comparing dot-separated components as whole numbers.
 */
package com.beldanix.happybdaycakelite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloudUtilitiesTest {
    @Test
    public void compareVersionsTellsWhichIsNewer() {
        assertEquals(1, CloudUtilities.compareVersions("1.0", "1.1"));
        assertEquals(-1, CloudUtilities.compareVersions("2.1", "2.0.9"));
        assertEquals(0, CloudUtilities.compareVersions("1.2.3", "1.2.3"));
        // A trailing ".0" still counts, so "2.0" is newer than "2" rather than equal to it.
        assertEquals(-1, CloudUtilities.compareVersions("2.0", "2"));
        assertEquals(1, CloudUtilities.compareVersions("2", "2.0"));
        // Components compare as whole numbers: 1.10 is newer than 1.5.
        assertEquals(1, CloudUtilities.compareVersions("1.5", "1.10"));
        assertEquals(-1, CloudUtilities.compareVersions("1.10", "1.9"));
    }
}
