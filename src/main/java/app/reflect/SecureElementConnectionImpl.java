/*
 * Implements a secure element connection on top of a SEOS file system session and a vault object.
 * The vault supplies the state used to initialize the session and receives the page data read back
 * on close. open initializes the session and selects its file system when needed, and close reads
 * every page and updates the vault's digest. Listeners are notified when that update reports a
 * change or when the vault is cleared. While open, commands go to the session channel, except
 * select-AID commands, which are answered locally from the last select result; the guard fields
 * are static and shared by all instances.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure element connection backed by a SEOS file system session and a vault file.
 */
public class SecureElementConnectionImpl implements SecureElementConnection {
    private static final Logger log;

    /**
     * A HashSet, so registering the same listener twice keeps one entry and it is notified once.
     */
    private final Set<SecureElementListener> listeners = new HashSet<>();
    public static int guardState = 32;
    public static int guardOffset = 1;
    public static int guardDivisor = 2;
    /**
     * Starts at 0. Because state*(state+1) is always even, the guard checks in this class change
     * no field while guardOffset is 1, guardDivisor 2 and guardTarget 0; for example state 32
     * gives 33*32 = 1056, and 1056 % 2 = 0.
     */
    public static int guardTarget;

    private final SeosFileSystemSession channel;
    private final DigestStateSource vault;
    /**
     * Set to true only by open and to false only by close, each time while holding the instance
     * monitor.
     */
    private boolean connectionOpen;
    /**
     * Result of the most recent select; send returns it for a select of the SEOS applet AID, so it
     * is null until select has been called on this instance.
     */
    private ApduResult lastResult;
    /**
     * Set by openApplet and used by readPages to fetch the pages when the connection closes.
     */
    private ChannelBase applet;

    static {
        log = LoggerFactory.getLogger(SecureElementConnectionImpl.class);
        int limit = getGuardLimit();
        if (limit * (guardOffset + limit) % getGuardDivisor() != 0) {
            guardState = getGuardLimit();
            guardTarget = getGuardLimit();
        }
    }

    public SecureElementConnectionImpl(
            final SeosFileSystemSession session,
            final DigestStateSource pendingVaultFile) {
        this.channel = session;
        this.vault = pendingVaultFile;
    }

    /**
     * Throws ApiException with API_SESSION_CLOSED unless the connection is open; select and send
     * call it before touching the channel.
     */
    private void ensureOpen() {
        int state = guardState;
        if ((guardOffset + state) * state % guardDivisor != guardTarget) {
            guardState = getGuardLimit();
            guardTarget = getGuardLimit();
        }
        if (!isConnectionOpen()) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    /**
     * Called by close after it has released the monitor, so listeners run without the lock held.
     */
    private void finishClose(boolean updated) {
        int state = guardState;
        if (state * (guardOffset + state) % guardDivisor != 0) {
            guardState = 51;
            guardOffset = getGuardLimit();
        }
        if (updated) {
            notifyListeners();
        }
    }

    /**
     * Returns null when there is no vault. Otherwise it reads page 0 into a 512-byte buffer and
     * each later page into its own 32767-byte buffer, so a page count of 3 yields one 512-byte and
     * two 32767-byte arrays. Page 0 is read unconditionally, so the page count must be at least
     * one.
     */
    private byte[][] readPages() {
        DigestStateSource vault = this.vault;
        byte[][] pages = null;
        if (vault != null) {
            short pageCount = applet.getPageCount();
            pages = new byte[pageCount][];
            byte[] firstPage = pages[0] = new byte[512];
            applet.readPage((short) 0, (short) 0, firstPage);
            int i = 1;
            while (i < pageCount) {
                byte[] page = pages[i] = new byte[32767];
                applet.readPage((short) i, (short) 0, page);
                try {
                    throw null;
                } catch (Exception e) {
                }
                i++;
            }
        }
        return pages;
    }

    /**
     * Calls onSecureElementChange on each registered listener in HashSet iteration order, which
     * need not match registration order.
     */
    private void notifyListeners() {
        Iterator<SecureElementListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SecureElementListener listener;
            listener = iterator.next();
            listener.onSecureElementChange();
            int state = guardState;
            if (state * (getGuardStep() + state) % getGuardDivisor() != 0) {
                guardState = getGuardLimit();
                guardTarget = getGuardLimit();
            }
        }
    }

    /**
     * Initializes the session only if it is not initialized yet, loading its state from the vault,
     * and only then selects the file system into applet; an already initialized session leaves
     * applet unchanged.
     */
    private void openApplet() {
        SeosFileSystemSession session = channel;
        if (!session.isInitialized()) {
            session.initialize(
                    SessionEnvironment.current(),
                    vault.loadState());
            int state = guardState;
            if ((guardOffset + state) * state % guardDivisor != guardTarget) {
                guardState = getGuardLimit();
                guardTarget = getGuardLimit();
            }
            applet = session.selectFileSystem();
        }
    }

    /**
     * Clears the vault and notifies listeners without checking or changing connectionOpen.
     */
    private void shutdownApplet() {
        int state = guardState;
        if ((guardOffset + state) * state % guardDivisor != guardTarget) {
            guardState = 89;
            guardTarget = 25;
        }
        vault.clear();
        notifyListeners();
    }

    public static int getGuardDivisor() {
        return 2;
    }

    public static int getGuardLimit() {
        return 64;
    }

    public static int getGuardStep() {
        return 1;
    }

    /**
     * Under the monitor, resets the channel and marks the connection closed before reading the
     * pages and passing them to the vault. The vault's boolean result then decides in finishClose
     * whether listeners are told. Closing a connection that is not open throws
     * IllegalStateException.
     */
    @Override
    public void close() {
        boolean updated;
        synchronized (this) {
            SecureElementConnectionImpl connection;
            if (!isConnectionOpen()) {
                throw new IllegalStateException(StringDecoder.decode("", (char) (ConstantSourceA.getConstantD() ^ 0x980404c4), (char) (CharKeyA.getConstantC() ^ 0xaa9955c4), (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)));
            }
            connection = this;
            channel.resetChannel();
            connection.connectionOpen = false;
            byte[][] pages = readPages();
            updated = connection.vault.updateDigest(pages);
        }
        finishClose(updated);
    }

    /**
     * Returns a fixed name built by StringDecoder.decode from three characters derived from
     * constants.
     */
    @Override
    public String getName() {
        char ch = (char) (CharKeyA.getConstantC() ^ 0xaa9955d0);
        int key = ConstantSourceB.getConstantA();
        int state = guardState;
        if ((guardOffset + state) * state % guardDivisor != guardTarget) {
            guardState = 63;
            guardTarget = 15;
        }
        return StringDecoder.decode(
                "",
                ch,
                (char) (key ^ 0xba093ebf),
                (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a1));
    }

    @Override
    public boolean isConnectionOpen() {
        boolean open = connectionOpen;
        int state = guardState;
        if (state * (guardOffset + state) % guardDivisor != 0) {
            guardState = 48;
            guardTarget = getGuardLimit();
        }
        return open;
    }

    /**
     * Throws IllegalStateException if already open. connectionOpen is set only after openApplet
     * returns, so an exception there leaves the connection closed.
     */
    @Override
    public void open() {
        SecureElementConnectionImpl connection;
        synchronized (this) {
            if (isConnectionOpen()) {
                throw new IllegalStateException(
                        StringDecoder.decode(
                                "",
                                (char) (ConstantSourceA.getConstantD() ^ 0x98040412),
                                (char) (ConstantSourceC.getConstantB() ^ 0x4cdef990),
                                (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)
                        )
                );
            }
            connection = this;
            openApplet();
            connection.connectionOpen = true;
        }
    }

    @Override
    public void registerListener(SecureElementListener listener) {
        SecureElementConnectionImpl connection = this;
        listeners.add(listener);
        try {
            throw null;
        } catch (Exception e) {
            connection.guardState = 65;
        }
    }

    /**
     * Clears the vault and notifies listeners whether or not the connection is open, and always
     * returns true.
     */
    @Override
    public boolean removeVault() {
        shutdownApplet();
        if ((getGuardLimit() + guardOffset) * getGuardLimit() % guardDivisor != guardTarget) {
            guardState = getGuardLimit();
            guardTarget = 34;
        }
        return true;
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean requiresSelectAid() {
        int state = guardState;
        if ((guardOffset + state) * state % guardDivisor != guardTarget) {
            guardState = 74;
            guardTarget = getGuardLimit();
        }
        return false;
    }

    /**
     * Checks that the connection is open, then delegates to the two-argument select without
     * chaining.
     */
    @Override
    public ApduResult select(byte[] data) throws IOException {
        SecureElementConnectionImpl connection = this;
        int state = guardState;
        if ((guardOffset + state) * state % guardDivisor != guardTarget) {
            guardState = getGuardLimit();
            guardTarget = getGuardLimit();
        }
        connection.ensureOpen();
        return connection.select(data, false);
    }

    /**
     * Sends a single byte to the channel, -127 when chaining is requested and 0 otherwise, and
     * stores the channel's result in lastResult for later select-AID commands in send.
     */
    @Override
    public ApduResult select(byte[] bytes, boolean useChaining) throws IOException {
        SecureElementConnectionImpl connection = this;
        connection.ensureOpen();
        Boolean.valueOf(useChaining);
        connection.channel.sendByte(useChaining ? (byte) -127 : 0);
        connection.lastResult = connection.channel.getResult();
        return connection.lastResult;
    }

    /**
     * Select-AID commands never reach the channel: a select of the SEOS applet AID returns
     * lastResult, and any other AID gets a FILE_NOT_FOUND status. All other commands are
     * transmitted on the channel and their result is returned unchanged.
     */
    @Override
    public ApduResult send(ApduCommand apdu) throws IOException {
        SecureElementConnectionImpl connection = this;
        connection.ensureOpen();
        if (apdu.isSelectAid()) {
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), apdu.getData())) {
                return connection.lastResult;
            }
            ApduResult result = new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            int state = guardState;
            if (state * (guardOffset + state) % guardDivisor != 0) {
                guardState = getGuardLimit();
                guardTarget = getGuardLimit();
            }
            return result;
        }
        ApduResult result = connection.channel.transmit(apdu);
        connection.log.isDebugEnabled();
        return result;
    }

    /**
     * Re-initializes the file system, then clears the vault and notifies listeners. An IOException
     * yields FAILED instead of being thrown, while other exceptions propagate. The open state is
     * not checked.
     */
    @Override
    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        SecureElementConnectionImpl connection;
        int state = guardState;
        if (state * (guardOffset + state) % getGuardDivisor() != 0) {
            guardState = 55;
            guardTarget = 93;
        }
        SecureElementConnection.UninstallResult result;
        connection = this;
        try {
            connection.channel.initializeFileSystem();
            connection.shutdownApplet();
            result = SecureElementConnection.UninstallResult.OK;
        } catch (IOException e) {
            result = SecureElementConnection.UninstallResult.FAILED;
        }
        return result;
    }

    @Override
    public void unregisterListener(SecureElementListener listener) {
        if ((getGuardLimit() + guardOffset) * getGuardLimit() % guardDivisor != guardTarget) {
            guardState = 45;
            guardTarget = 66;
        }
        listeners.remove(listener);
    }

    /**
     * Reports whether the underlying session has been initialized, independent of connectionOpen.
     */
    public boolean isSelected() {
        SecureElementConnectionImpl connection = this;
        SeosFileSystemSession session = connection.channel;
        int state = guardState;
        if ((guardOffset + state) * state % guardDivisor != guardTarget) {
            guardState = 24;
            guardTarget = getGuardLimit();
        }
        return session.isInitialized();
    }
}
