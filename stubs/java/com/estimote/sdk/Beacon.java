// Stand-in for the Estimote Android SDK (com.estimote:sdk), which no registry serves here: one
// beacon as seen in a scan, with its identity and signal strength.
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    /**
     * measuredPower is the RSSI expected at one metre, and rssi the strength of this reading,
     * both in dBm.
     */
    public Beacon(UUID proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon[" + proximityUUID + ", " + major + ", " + minor + ", rssi=" + rssi + "]";
    }
}
