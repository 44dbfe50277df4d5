/*
 * Holds an ordered, read-only list of APDU commands. The list is built either from parsed commands
 * or from hex strings parsed one by one, in order.
 */
package app.reflect;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** APDUs the key server sends, to be run on the secure element in one go. */
public final class OfflineScript {
    private final List<ApduCommand> commands;

    public OfflineScript(List<ApduCommand> commands) {
        // Copying first means later changes to the caller's list don't reach this script. The
        // wrapper rejects changes made through getCommands.
        this.commands = Collections.unmodifiableList(new ArrayList<>(commands));
    }

    public static OfflineScript fromApdus(List<String> hexApdus) {
        List<ApduCommand> commands = new ArrayList<>(hexApdus.size());
        for (String apdu : hexApdus) {
            commands.add(ApduCommand.parseHexString(apdu));
        }
        return new OfflineScript(commands);
    }

    public List<ApduCommand> getCommands() {
        return commands;
    }
}
