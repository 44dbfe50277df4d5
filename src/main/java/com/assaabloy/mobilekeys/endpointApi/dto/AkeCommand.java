/*
 * Setup command carrying hex APDU strings and a keep-session flag; the list starts empty, not
 * null, and the getter returns the list itself, not a copy.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.ArrayList;
import java.util.List;

/** APDUs (hex) to run on the secure element, and whether its session stays open afterwards. */
public class AkeCommand extends SetupCommand {
    private List<String> commands = new ArrayList<>();
    private boolean keepSession;

    public List<String> getCommands() {
        return commands;
    }

    public boolean isKeepSession() {
        return keepSession;
    }
}
