/*
 * Writes each Parcelable model into an Android Parcel and reads it back under Robolectric,
 * checking that primitives, byte arrays, nested lists, optional metrics and a parsed advertisement
 * arrive intact. All three tests share one round-trip helper. A field written in writeToParcel but
 * not read in the creator, or read in another order, shows up here as a wrong value.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is required because after writing, the position sits at the end of the data,
        // and the creator would read past what was written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void brokerConfigSurvivesParcel() {
        TRBrokerConfig config = new TRBrokerConfig();
        config.serialNumber = 4242;
        config.batteryVoltage = 3.7f;
        config.derivedEventDataKey = new byte[]{1, 2, 3, (byte) 0xFE};
        config.timeSlotsSupported = 4;
        config.gpsLatitude = 52.5;
        // As the later assertions check, the first two bytes become the dotted version "4.7" and
        // the remaining bytes the text "b1".
        config.versions.add(new TRComponentVersion(0, new byte[]{4, 7, 'b', '1'}));
        config.timedAccessList.add(new DKTimedAccess(2));

        TRBrokerConfig copy = roundTrip(config, TRBrokerConfig.CREATOR);

        assertEquals(4242, copy.serialNumber);
        assertEquals(3.7f, copy.getBatteryVoltage(), 0.0001f);
        assertArrayEquals(config.derivedEventDataKey, copy.derivedEventDataKey);
        assertEquals(4, copy.getTimeSlotsSupported());
        assertEquals(52.5, copy.gpsLatitude, 0);
        assertEquals("4.7", copy.getVersions().get(0).getFormattedVersion());
        assertEquals("b1", copy.getVersions().get(0).getVersion());
        assertEquals(2, copy.getTimedAccessList().get(0).getSlot());
    }

    @Test
    public void connectionInfoSurvivesParcelWithAndWithoutMetrics() {
        ConnectionInfo info = new ConnectionInfo();
        info.lockSerialNumber = 4242;
        info.lockSystemCode = 0xA1B2C3L;
        info.keyBytes = new byte[]{9, 8};
        // Per the assertions below, the first status byte comes back as status code 2 and the
        // second, 37, as a voltage of 3.7.
        info.batteryStatusBytes = new byte[]{2, 37};
        info.mtu = 185;

        ConnectionInfo copy = roundTrip(info, ConnectionInfo.CREATOR);

        assertEquals(4242, copy.lockSerialNumber);
        assertEquals(0xA1B2C3L, copy.lockSystemCode);
        assertArrayEquals(new byte[]{9, 8}, copy.keyBytes);
        assertEquals(3.7f, copy.getBatteryVoltage(), 0.0001f);
        assertEquals(2, copy.getStatusCode());
        assertEquals(185, copy.mtu);
        // Metrics stay null until startMetrics is called, so the parcel must carry their absence
        // as well as their presence.
        assertNull(copy.metrics);

        info.startMetrics();
        info.metrics.connectRetries = 2;
        assertEquals(2, roundTrip(info, ConnectionInfo.CREATOR).metrics.getConnectRetries());
    }

    @Test
    public void discoveredDeviceSurvivesParcelWithItsAdvertisement() {
        stubs.trframework.StandInLock lock = new stubs.trframework.StandInLock(4242, 0x00A1B2C3, 0x0101, 0x0B);
        lock.setDoorUnlocked(true);
        BeaconPeripheral peripheral = new BeaconPeripheral(
                android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01"), -60, lock.advertisement());
        TRDevice device = new TRDevice();
        // The peripheral gives a single RSSI sample of -60, so the average after parceling must be
        // exactly -60.
        device.applySession(peripheral, null, new TRDiscoveryRequest());

        TRDevice copy = roundTrip(device, TRDevice.CREATOR);

        assertEquals("4242", copy.getSerialNumber());
        assertEquals(true, copy.isDoorUnLocked());
        assertEquals(0x00A1B2C3L, copy.getAdvertisement().getSystemCode());
        assertEquals(device.getAdvertisement(), copy.getAdvertisement());
        assertEquals(Integer.valueOf(-60), copy.getAverageRssiValue());
    }
}
