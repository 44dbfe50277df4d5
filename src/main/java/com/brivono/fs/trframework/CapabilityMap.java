package com.brivono.fs.trframework;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * What a lock model supports. A lock advertises its product code (hardware revision) and a
 * capabilities reference id in its header; the reference id's bits name the capabilities:
 * 0x01 access code, 0x02 module code, 0x04 tethering, 0x08 timed access, 0x10 burst mode and
 * extended beacon, 0x20 RMS, 0x40 iBeacon. The product code's top nibble is the mode code, and
 * timed access gives four time slots. Product code 0 (no header) has no capability map.
 */
final class CapabilityMap {
    boolean supportsAccessCode;
    boolean supportsModuleCode;
    boolean supportsTethering;
    int modeCode;
    boolean timedAccessSupported;
    boolean accessCodeSupported;
    boolean moduleCodeSupported;
    boolean burstModeSupported;
    boolean extendedBeaconSupported;
    int timeSlotsSupported;
    boolean rmsSupported;
    boolean iBeaconSupported;

    static CapabilityMap lookup(int productCode, int referenceId) {
        if (productCode == 0) return null;
        CapabilityMap caps = new CapabilityMap();
        caps.supportsAccessCode = caps.accessCodeSupported = (referenceId & 0x01) != 0;
        caps.supportsModuleCode = caps.moduleCodeSupported = (referenceId & 0x02) != 0;
        caps.supportsTethering = (referenceId & 0x04) != 0;
        caps.timedAccessSupported = (referenceId & 0x08) != 0;
        caps.timeSlotsSupported = caps.timedAccessSupported ? 4 : 0;
        caps.burstModeSupported = caps.extendedBeaconSupported = (referenceId & 0x10) != 0;
        caps.rmsSupported = (referenceId & 0x20) != 0;
        caps.iBeaconSupported = (referenceId & 0x40) != 0;
        caps.modeCode = (productCode >> 12) & 0x0F;
        return caps;
    }

    /** The header's firmwareMajor field is the capabilities reference id, as in DKModuleAdvertisement. */
    static CapabilityMap fromPeripheral(BeaconPeripheral peripheral) {
        return peripheral != null ? lookup(peripheral.hardwareRevision, peripheral.firmwareMajor) : null;
    }

    HashMap<String, String> asHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("accessCode", String.valueOf(accessCodeSupported));
        map.put("moduleCode", String.valueOf(moduleCodeSupported));
        map.put("tethering", String.valueOf(supportsTethering));
        map.put("timedAccess", String.valueOf(timedAccessSupported));
        map.put("timeSlots", String.valueOf(timeSlotsSupported));
        map.put("burstMode", String.valueOf(burstModeSupported));
        map.put("extendedBeacon", String.valueOf(extendedBeaconSupported));
        map.put("rms", String.valueOf(rmsSupported));
        map.put("iBeacon", String.valueOf(iBeaconSupported));
        map.put("modeCode", String.format(Locale.US, "%d", modeCode));
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CapabilityMap && asHashMap().equals(((CapabilityMap) o).asHashMap());
    }

    @Override
    public int hashCode() {
        return Objects.hash(asHashMap());
    }
}
