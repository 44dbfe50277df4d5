/*
 * Immutable holder of two UUIDs; the public final fields and the getters give the same references,
 * and either may be null since the constructor does not check.
 */
package com.assaabloy.mobilekeys.api.ble.util;

import java.util.UUID;

/** The GATT service of a lock service code and the characteristic used in it. */
public final class UuidPair {
    public final UUID serviceUuid;
    public final UUID characteristicUuid;

    public UuidPair(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }
}
