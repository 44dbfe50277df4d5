/*
 * Exercises the BLE opening rules. A Reader feeds RSSI samples through its signal filter and
 * compares the result with per-type thresholds from its OpeningParams, and only for the opening
 * types it supports. TapOpeningTrigger turns a reader in proximity range into an OPEN action. The
 * root trigger built by ScanConfiguration holds a reader back until its session is reported
 * finished. The remaining tests cover EOT packet parsing, which ending a session report keeps, and
 * how the signal filter forgets stale samples.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.reflect.DeviceAddress;
import app.reflect.EotPacket;
import app.reflect.OpeningParams;
import app.reflect.ScanResultType;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;

import java.util.EnumSet;
import java.util.UUID;

import org.junit.Test;

public class OpeningRulesTest {

    /**
     * Every reader gets the same thresholds, so only the nfcPreferred flag and the supported types
     * vary. EnumSet.of needs a first element, so an empty type list uses noneOf instead.
     */
    private static Reader reader(boolean nfcPreferred, OpeningType... types) {
        OpeningParams params = new OpeningParams(1, -40, -60, -60, -70, nfcPreferred, false, false, null, null,
                types.length == 0 ? EnumSet.noneOf(OpeningType.class) : EnumSet.of(types[0], types));
        return new Reader("AA:BB", "lock", new DeviceAddress(UUID.randomUUID(), params, "lock", 0),
                new AmnesiacArmaSignalFilter(1.0, 2000L));
    }

    @Test
    public void readerIsInRangeOnlyForSupportedTypesAboveThreshold() {
        Reader reader = reader(false, OpeningType.PROXIMITY, OpeningType.MOTION);
        // Before any updateRssi call there is no sample, so no range check passes.
        assertFalse("no sample yet", reader.isInProximityRange());
        reader.updateRssi(-50, 1000L, RssiSensitivity.NORMAL);
        assertFalse(reader.isInProximityRange());
        assertTrue(reader.isInMotionRange());
        // SEAMLESS is not among this reader's types, so it is never in range, whatever the signal.
        assertFalse("not supported", reader.isInSeamlessRange());
        // With filter weight 1.0 the latest sample is taken as is, and the same -50 at HIGH
        // sensitivity reads as -45.
        reader.updateRssi(-50, 1100L, RssiSensitivity.HIGH);
        assertEquals(-45, reader.rssi());
        reader.updateRssi(-35, 1200L, RssiSensitivity.NORMAL);
        // A -35 sample crosses the proximity threshold, where -50 and the HIGH-adjusted -45 did
        // not.
        assertTrue(reader.isInProximityRange());
    }

    @Test
    public void tapTriggerOpensReadersInProximityUnlessNfcIsPreferred() {
        TapOpeningTrigger trigger = new TapOpeningTrigger(null);
        Reader near = reader(false, OpeningType.PROXIMITY);
        near.updateRssi(-30, 1000L, RssiSensitivity.NORMAL);
        // A PROXIMITY reader in range yields OPEN, tagged with the PROXIMITY type that caused it.
        OpeningTriggerAction action = trigger.onScanReceived(near);
        assertEquals(OpeningTriggerAction.Action.OPEN, action.action());
        assertEquals(OpeningType.PROXIMITY, action.openingType());

        Reader nfc = reader(true, OpeningType.PROXIMITY);
        nfc.updateRssi(-30, 1000L, RssiSensitivity.NORMAL);
        // With nfcPreferred set, the tap trigger returns NONE even at the same strong -30 signal.
        assertEquals(OpeningTriggerAction.Action.NONE, trigger.onScanReceived(nfc).action());
        Reader far = reader(false, OpeningType.PROXIMITY);
        far.updateRssi(-80, 1000L, RssiSensitivity.NORMAL);
        // At -80 the reader is out of proximity range, so there is no action.
        assertEquals(OpeningTriggerAction.Action.NONE, trigger.onScanReceived(far).action());
    }

    @Test
    public void mediatorOffersAReaderAgainOnlyAfterItsSessionFinished() {
        RootOpeningTrigger mediator = new ScanConfiguration.Builder(
                new OpeningTrigger[] {new TapOpeningTrigger(null)}, 1).build().getRootOpeningTrigger();
        Reader near = reader(false, OpeningType.PROXIMITY);
        near.updateRssi(-30, 1000L, RssiSensitivity.NORMAL);
        // Until start() is called the mediator acts on no scan result.
        assertEquals("not started", ScanResultType.NONE, mediator.onScanReceivedInternal(null, near).getSession());
        mediator.start();
        assertEquals(ScanResultType.FINISHED, mediator.onScanReceivedInternal(null, near).getSession());
        // A second scan of the same reader gives NONE because its session has not been reported
        // finished.
        assertEquals(ScanResultType.NONE, mediator.onScanReceivedInternal(null, near).getSession());
        // The address must match the one the Reader was built with, "AA:BB", for the reader to be
        // released.
        mediator.sessionFinished("AA:BB", OpeningStatus.SUCCESS, OpeningType.PROXIMITY);
        assertEquals(ScanResultType.FINISHED, mediator.onScanReceivedInternal(null, near).getSession());
    }

    @Test
    public void eotPacketGivesTheOpeningStatusAndDetail() {
        // The first byte selects the status (0 success, 1 rejected) and the remaining bytes form
        // the detail. With no remaining bytes the detail is null, and an empty packet gives
        // UNKNOWN.
        EotPacket success = new EotPacket(new byte[] {0, 7, 8});
        assertEquals(OpeningStatus.SUCCESS, success.status());
        assertArrayEquals(new byte[] {7, 8}, success.statusDetail());
        assertEquals(OpeningStatus.REJECTED, new EotPacket(new byte[] {1}).status());
        assertNull(new EotPacket(new byte[] {1}).statusDetail());
        assertEquals(OpeningStatus.UNKNOWN, new EotPacket(new byte[0]).status());
    }

    @Test
    public void sessionReportKeepsTheFirstEnding() {
        BleSessionReport report = new BleSessionReport(OpeningTriggerAction.noAction());
        // The connect timeout is the first ending, so the later close does not overwrite
        // TIMED_OUT.
        report.onTimeout(app.reflect.TimeoutSource.CONNECT);
        report.onClose();
        assertEquals(OpeningStatus.TIMED_OUT, report.getOpeningStatus());
    }

    @Test
    public void signalFilterForgetsOldSamples() {
        // Trace: the first sample, -60, passes through. At 500 ms it is within the 1000 ms memory,
        // so weight 0.5 gives 0.5*-40 + 0.5*-60 = -50. At 5000 ms the last sample is older than
        // 1000 ms, so it is forgotten and -90 comes back unchanged.
        AmnesiacArmaSignalFilter filter = new AmnesiacArmaSignalFilter(0.5, 1000L);
        assertEquals(-60.0, filter.filter(-60, 0L), 0.001);
        assertEquals(-50.0, filter.filter(-40, 500L), 0.001);
        assertEquals(-90.0, filter.filter(-90, 5000L), 0.001);
    }
}
