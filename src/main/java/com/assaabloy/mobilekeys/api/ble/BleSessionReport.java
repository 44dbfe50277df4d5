/*
 * Records one BLE opening as an ordered list of text events, with every fragment logged in hex,
 * and fixes the final status the first time an end event arrives. The trigger action is set at
 * construction. Events and status are guarded by the instance lock, so callbacks from several
 * threads never interleave partial updates.
 */
package com.assaabloy.mobilekeys.api.ble;

import app.reflect.EotPacket;
import app.reflect.TimeoutSource;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayList;
import java.util.List;

/** The record of one BLE opening: what happened, in order, and how it ended. */
public class BleSessionReport {
    private final OpeningTriggerAction action;
    private final List<String> events = new ArrayList<>();
    private OpeningStatus openingStatus;

    public BleSessionReport(OpeningTriggerAction action) {
        this.action = action;
    }

    public OpeningTriggerAction getAction() {
        return action;
    }

    public synchronized List<String> getEvents() {
        // Returns a copy, so callers can iterate it while new events keep arriving.
        return new ArrayList<>(events);
    }

    /** How the opening ended; null while it runs. */
    public synchronized OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    private synchronized void end(OpeningStatus status) {
        // The first end wins: a close that follows an EOT, for example, is logged but keeps the
        // EOT's status.
        if (openingStatus == null) {
            openingStatus = status;
        }
    }

    public synchronized void logEvent(String event) {
        events.add(event);
    }

    public void onConnect(int status) {
        logEvent("connect " + status);
    }

    public void onDisconnect(SessionState state) {
        logEvent("disconnect " + state);
    }

    public void fragmentReceived(byte[] fragment) {
        logEvent("received " + HexUtils.toHex(fragment));
    }

    public void sendingFragment(byte[] fragment) {
        logEvent("sending " + HexUtils.toHex(fragment));
    }

    public void onEotReceived(EotPacket packet) {
        logEvent("eot " + packet.status());
        // The packet's status is logged and, if it is the first end, becomes the outcome.
        end(packet.status());
    }

    public void onTimeout(TimeoutSource source) {
        logEvent("timeout " + source);
        end(OpeningStatus.TIMED_OUT);
    }

    public void onClose() {
        logEvent("close");
        // A close with no status counts as a Bluetooth communication failure, unless an EOT or a
        // timeout has already set the outcome.
        end(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
    }

    public void onClose(OpeningStatus status) {
        logEvent("close " + status);
        end(status);
    }
}
