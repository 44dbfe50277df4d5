/*
 * Base of the setup command subclasses, holding a type and an id that have getters but no setters
 * here.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/** A command the server sends during endpoint setup. */
public class SetupCommand {
    private SetupCommandType commandType;
    private String commandId;

    public SetupCommandType getCommandType() {
        return commandType;
    }

    public String getCommandId() {
        return commandId;
    }
}
