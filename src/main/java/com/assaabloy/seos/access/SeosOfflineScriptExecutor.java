/*
 * Sends each command in list order through the connection and collects the raw answers; status
 * words are not checked, so an error answer is recorded and the loop continues.
 */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Runs a list of APDUs on the secure element and returns the answers, in order. */
public class SeosOfflineScriptExecutor {
    private final SecureElementConnection connection;

    public SeosOfflineScriptExecutor(SecureElementConnection connection) {
        this.connection = connection;
    }

    public List<ApduResult> execute(List<ApduCommand> commands) throws IOException {
        List<ApduResult> results = new ArrayList<>(commands.size());
        for (ApduCommand command : commands) {
            // An IOException ends the run, and the answers gathered so far never reach the caller.
            results.add(connection.send(command));
        }
        return results;
    }
}
