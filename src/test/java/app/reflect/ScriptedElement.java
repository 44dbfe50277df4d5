/*
 * Stands in for a secure element whose answers the test sets: send records each command's hex in
 * sent and returns whatever answer gives for it, parsed from hex. The open flag follows open and
 * close so tests can check the connection is closed after a failure, and selectFails makes select
 * throw instead of answering 90 00. Listener registration is ignored, so no change notice ever
 * comes from here.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Answers each APDU by instruction byte, as the test sets it. */
final class ScriptedElement implements SecureElementConnection {
    final List<String> sent = new ArrayList<>();
    /**
     * Must be set before the first send; its string must be even-length hex that includes the
     * status bytes.
     */
    Function<ApduCommand, String> answer;
    boolean open;

    @Override public void open() { open = true; }
    @Override public void close() { open = false; }
    @Override public boolean isConnectionOpen() { return open; }
    @Override public String getName() { return "scripted"; }
    boolean selectFails;

    @Override public ApduResult select(byte[] aid) throws IOException {
        if (selectFails) throw new IOException("select failed");
        return new ApduResult(new byte[] {(byte) 0x90, 0});
    }
    /**
     * The chaining flag is ignored.
     */
    @Override public ApduResult select(byte[] aid, boolean chaining) throws IOException { return select(aid); }
    @Override public ApduResult send(ApduCommand command) {
        sent.add(command.toHexString());
        return new ApduResult(HexUtils.toBytes(answer.apply(command)));
    }
    /**
     * Vault removal and uninstall both report success without changing anything.
     */
    @Override public boolean removeVault() { return true; }
    @Override public UninstallResult uninstall(AsynchronousUninstallParameters parameters) { return UninstallResult.OK; }
    @Override public boolean requiresSelectAid() { return true; }
    @Override public void registerListener(SecureElementListener listener) { }
    @Override public void unregisterListener(SecureElementListener listener) { }
}
