/*
 * Read-only view of an update command, holding id, type, hex APDU strings and poll interval, with
 * no setters.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.ArrayList;
import java.util.List;

/** A command the server sends during an endpoint update. */
public class SeosCommand {
    private String commandId;
    private SeosCommandType seosCommandType;
    /**
     * Starts as an empty list, and the getter returns that list itself.
     */
    private List<String> snmpApdus = new ArrayList<>();
    private long pollIntervalMillis;

    public String getCommandId() {
        return commandId;
    }

    public SeosCommandType getSeosCommandType() {
        return seosCommandType;
    }

    public List<String> getSnmpApdus() {
        return snmpApdus;
    }

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
}
