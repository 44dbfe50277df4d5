/*
 * Asks the registered triggers in turn about each scanned reader and, for the first one that wants
 * to open it, lets OpeningRouter choose between BLE and the network. Triggers live in a
 * copy-on-write list and are created and destroyed with the mediator's start and stop. A
 * synchronized set holds the addresses of readers being opened. A decision to open adds the
 * address, and sessionFinished, noReadersInRange or stop remove it.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.reflect.OpeningRouter;
import app.reflect.ScanResultType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs each scanned reader past the opening triggers and says how to open it. A reader whose
 * opening is in progress is not offered again until its session finished.
 */
public class OpeningTriggerMediator {
    /** The decision for one scanned reader. */
    public static final class Decision {
        private final ScanResultType resultType;
        private final OpeningTriggerAction trigger;

        Decision(ScanResultType resultType, OpeningTriggerAction trigger) {
            this.resultType = resultType;
            this.trigger = trigger;
        }

        public ScanResultType getSession() {
            return resultType;
        }

        public OpeningTriggerAction getTrigger() {
            return trigger;
        }
    }

    /**
     * Copy-on-write lets triggers be added while a scan is iterating, without a
     * concurrent-modification failure.
     */
    private final List<OpeningTrigger> triggers = new CopyOnWriteArrayList<>();
    private final Set<String> openingAddresses = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Volatile, so a start or stop on one thread is seen by scans running on another.
     */
    private volatile boolean started;

    public void add(OpeningTrigger trigger) {
        if (trigger == null) {
            throw new IllegalArgumentException("trigger must not be null");
        }
        // Duplicates, judged by equals, are ignored, so add never creates the same trigger twice.
        if (!triggers.contains(trigger)) {
            triggers.add(trigger);
            // A trigger added after start is created at once, because start will not loop again
            // until after a stop.
            if (started) {
                trigger.onCreate();
            }
        }
    }

    protected List<OpeningTrigger> triggers() {
        return triggers;
    }

    public void start() {
        if (!started) {
            started = true;
            for (OpeningTrigger trigger : triggers) {
                trigger.onCreate();
            }
        }
    }

    public void stop() {
        if (started) {
            started = false;
            for (OpeningTrigger trigger : triggers) {
                trigger.onDestroy();
            }
            // Clearing on stop lets every reader be offered again after a restart.
            openingAddresses.clear();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Readers are in range again: openings may be offered. */
    public void readersInRange() {
    }

    /** No reader is in range: no opening can be in progress. */
    public void noReadersInRange() {
        openingAddresses.clear();
    }

    public Decision onScanReceivedInternal(Context context, Reader reader) {
        // A stopped mediator, a null reader, or a reader already being opened gets NONE without
        // any trigger being asked.
        if (!started || reader == null || openingAddresses.contains(reader.address())) {
            return new Decision(ScanResultType.NONE, OpeningTriggerAction.noAction());
        }
        // Order matters: the first trigger that returns OPEN decides, and later triggers are not
        // consulted for this scan.
        for (OpeningTrigger trigger : triggers) {
            OpeningTriggerAction action = trigger.onScanReceived(reader);
            if (action == null || action.action() != OpeningTriggerAction.Action.OPEN) {
                continue;
            }
            // A one-slot array lets the lambdas below record the route; it stays null unless one
            // of them runs.
            final ScanResultType[] network = {null};
            // The first callback records OPEN_READER when its fallback flag is set and
            // OPEN_NETWORK otherwise; the second records NONE.
            boolean overBle = OpeningRouter.routeOpening(context, trigger, action.openingType(), reader,
                    (r, type, fallback) -> network[0] = fallback ? ScanResultType.OPEN_READER : ScanResultType.OPEN_NETWORK,
                    () -> network[0] = ScanResultType.NONE);
            // A true return is reported as FINISHED; otherwise the callback's choice is used, so
            // for example a fallback of true gives OPEN_READER.
            ScanResultType result = overBle ? ScanResultType.FINISHED : network[0];
            // Every result other than NONE marks the reader as being opened, FINISHED included.
            if (result != ScanResultType.NONE) {
                openingAddresses.add(reader.address());
            }
            // The trigger's action is returned even when routing chose NONE, so it is the result
            // type that says whether an opening started.
            return new Decision(result, action);
        }
        return new Decision(ScanResultType.NONE, OpeningTriggerAction.noAction());
    }

    /** The opening of the reader at this address ended: it may be offered again. */
    public void sessionFinished(String address, OpeningStatus status, OpeningType openingType) {
        // A null address releases no reader.
        if (address != null) {
            openingAddresses.remove(address);
        }
    }
}
