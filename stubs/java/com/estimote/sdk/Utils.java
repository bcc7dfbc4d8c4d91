// Stand-in for the Estimote Android SDK (com.estimote:sdk), which no registry serves here:
// estimates how far a beacon is from its signal strength.
package com.estimote.sdk;

public final class Utils {

    /**
     * Path-loss exponent of the log-distance model; 2 is free space.
     */
    private static final double EXPOENTE_PERDA = 2.0;

    private Utils() {
    }

    /**
     * Distance in metres by the log-distance path-loss model, d = 10^((P - RSSI) / (10 n)), where
     * P is the measured power at one metre and n the path-loss exponent. Returns -1 when the
     * reading has no signal (RSSI 0).
     */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / (10.0 * EXPOENTE_PERDA));
    }
}
