/*
 * An immutable value filled once through the constructor and read through accessors. rssiThreshold
 * maps an OpeningType to one of the four RSSI fields. hasFlag tells whether the opening-type set
 * is non-empty.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a reader advertises about opening it: the RSSI each opening type needs, its NFC/enhanced-tap/
 * network abilities, its network address and state, and the opening types it supports.
 */
public final class OpeningParams {
    private final int version;
    private final int proximityRssi;
    private final int motionRssi;
    private final int seamlessRssi;
    private final int applicationSpecificRssi;
    private final boolean nfcTapPreferred;
    private final boolean enhancedTapSupported;
    private final boolean networkSupported;
    private final String networkAddress;
    private final String readerState;
    /**
     * Never null after construction: either the shared empty set or an unmodifiable EnumSet copy.
     */
    private final Set<OpeningType> openingTypes;

    /**
     * openingTypes must not be null, since isEmpty is called on it. The two strings are stored as
     * given, null included.
     */
    public OpeningParams(int version, int proximityRssi, int motionRssi, int seamlessRssi, int applicationSpecificRssi,
            boolean nfcTapPreferred, boolean enhancedTapSupported, boolean networkSupported, String networkAddress,
            String readerState, Set<OpeningType> openingTypes) {
        this.version = version;
        this.proximityRssi = proximityRssi;
        this.motionRssi = motionRssi;
        this.seamlessRssi = seamlessRssi;
        this.applicationSpecificRssi = applicationSpecificRssi;
        this.nfcTapPreferred = nfcTapPreferred;
        this.enhancedTapSupported = enhancedTapSupported;
        this.networkSupported = networkSupported;
        this.networkAddress = networkAddress;
        this.readerState = readerState;
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, because it
        // cannot learn the element type; hence the empty check first. The copy also cuts the link
        // to the caller's set, so later changes there don't show here.
        this.openingTypes = openingTypes.isEmpty() ? Collections.<OpeningType>emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(openingTypes));
    }

    public int version() {
        return version;
    }

    /** The weakest RSSI at which the opening type is allowed. */
    public int rssiThreshold(OpeningType type) {
        // A null type throws NullPointerException at the switch.
        switch (type) {
            case MOTION:
                return motionRssi;
            case SEAMLESS:
                return seamlessRssi;
            case APPLICATION_SPECIFIC:
                return applicationSpecificRssi;
            // PROXIMITY and any type not named above fall here. Example: with proximityRssi -80
            // and motionRssi -65, MOTION returns -65 and PROXIMITY returns -80.
            default:
                return proximityRssi;
        }
    }

    public boolean isNfcTapPreferred() {
        return nfcTapPreferred;
    }

    public boolean isEnhancedTapSupported() {
        return enhancedTapSupported;
    }

    public boolean isNetworkSupported() {
        return networkSupported;
    }

    public String networkAddress() {
        return networkAddress;
    }

    public String readerState() {
        return readerState;
    }

    public Set<OpeningType> openingTypes() {
        return openingTypes;
    }

    /** Whether the reader offers any opening: only such readers count as present. */
    public boolean hasFlag() {
        // True as soon as the set holds at least one type, whatever the RSSI values.
        return !openingTypes.isEmpty();
    }
}
