/*
 * Immutable holder of a command id and an acknowledgement string, handed to
 * SecureElementConnection.uninstall; neither value is checked for null.
 */
package com.assaabloy.mobilekeys.api.secureelement;

/** What an asynchronous uninstall acknowledges once done: the server command and its acknowledgement. */
public class AsynchronousUninstallParameters {
    private final String commandId;
    private final String acknowledgement;

    public AsynchronousUninstallParameters(String commandId, String acknowledgement) {
        this.commandId = commandId;
        this.acknowledgement = acknowledgement;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getAcknowledgement() {
        return acknowledgement;
    }
}
