// Stand-in for the Estimote Android SDK (com.estimote:sdk), which no registry serves here: a
// beacon region, the set of beacons matching a UUID and optional major and minor.
package com.estimote.sdk;

import java.util.UUID;

/**
 * A null UUID, major or minor matches any value.
 */
public class Region {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /**
     * Whether the beacon belongs to this region.
     */
    boolean contem(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    /**
     * Regions are told apart by identifier, as in monitoring a region replaces an earlier one with
     * the same identifier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return identifier.equals(((Region) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "Region[" + identifier + ", " + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
