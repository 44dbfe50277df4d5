/*
 * Opens reader sessions, Seos sessions and offline script runs on one secure element connection,
 * and also removes applets and clears the vault. Each opening path first calls the init guard,
 * then waits until the connection is free and opens it, and then selects or builds on it. Script
 * runs always close the connection afterwards, while the session paths close it only when setup
 * fails. The polling interval and timeout come from setTimings and default to 20 ms and 2000 ms.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFactory2
{
    private static final Logger logger = LoggerFactory.getLogger(SessionFactory2.class);
    private static final int DEFAULT_POLL_INTERVAL_MS = 20;
    private static final int DEFAULT_TIMEOUT_MS = 2000;

    private final SecureElementConnection secureElement;
    /**
     * Wraps the same connection, so the sessions it establishes use the one opened by
     * waitForConnection.
     */
    private final SeosConnection seosConnection;
    private InitGuard guard;
    private Object setupState;
    private int pollIntervalMs = DEFAULT_POLL_INTERVAL_MS;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;

    public SessionFactory2(SecureElementConnection secureElement, InitGuard guard)
    {
        this.secureElement = secureElement;
        this.seosConnection = new SeosConnection(secureElement);
        this.guard = guard;
    }

    /**
     * Not validated: a poll interval of zero never lowers the remaining time, so waitForConnection
     * then waits until the connection is free.
     */
    public void setTimings(int pollIntervalMs, int timeoutMs)
    {
        this.pollIntervalMs = pollIntervalMs;
        this.timeoutMs = timeoutMs;
    }

    public ReaderSession openReaderSession(byte[] terminalPublicKey, boolean alwaysAllow)
    {
        guard.ensureInitialized();

        waitForConnection(secureElement, timeoutMs, pollIntervalMs);
        try
        {
            // On success the connection stays open for the returned session; it is closed here
            // only when construction throws IOException.
            return new ApduReaderSession2(secureElement, terminalPublicKey, alwaysAllow);
        }
        catch (IOException e)
        {
            secureElement.close();
            throw new SecureElementConnectionException(StringDecoder
                .decode("", (char)(CharMaskTable.getMask() ^ 0x980404ed), (char)(CharConstantD.getConstantA() ^ 0xba093efb), (char)(CharTableB.getConstantC() ^ 0xaa995516)), e);
        }
    }

    public ScriptResult executeScript(OfflineScript offlineScript)
    {
        guard.ensureInitialized();

        waitForConnection(secureElement, timeoutMs, pollIntervalMs);
        List<ApduResult> result;
        try
        {
            secureElement.select(getAppletAid(), false);
            result = new SeosOfflineScriptExecutor(secureElement).execute(offlineScript.getCommands());
        }
        catch (IOException e)
        {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, StringDecoder
                .decodeText("", (char)(CharConstantD.getConstantA() ^ 0xba093e17), (char)(CharConstantD.getConstantA() ^ 0xba093ebb)));
        }
        finally
        {
            // Closes after both success and failure, since the script results are already
            // collected.
            secureElement.close();
        }

        return new ScriptResult(result);
    }

    /** Keeps (or, with null, drops) the state of an endpoint setup in progress. */
    public void setSetupState(Object setupState)
    {
        this.setupState = setupState;
    }

    public byte[] getAppletAid()
    {
        return SeosConstants.getSeosAppletAid();
    }

    public boolean clearVault()
    {
        // No init guard or connection wait runs before the vault is removed.
        return secureElement.removeVault();
    }

    /**
     * With the defaults, each busy round sleeps 20 ms and takes 20 from 2000. After 100 busy
     * checks the remaining time reaches zero and SDK_BUSY is thrown without a further check. A
     * timeout of zero or less still gets one check.
     */
    public void waitForConnection(SecureElementConnection secureElement, int maxWaitTimeMs,
                                   int pollIntervalMs)
    {
        while (true)
        {
            synchronized (secureElement)
            {
                // The check and the open sit in one lock on the connection, so two threads using
                // the same object cannot both see it closed and open it.
                if (!secureElement.isConnectionOpen())
                {
                    secureElement.open();
                    break;
                }
            }

            try
            {
                Thread.sleep(pollIntervalMs);
            }
            catch (InterruptedException e)
            {
                // ignore
            }

            // The full interval is subtracted even when an interrupt cut the sleep short.
            maxWaitTimeMs -= pollIntervalMs;
            if (maxWaitTimeMs <= 0)
            {
                throw new ApiException(InternalErrorCode.SDK_BUSY, StringDecoder
                    .decodeText("", (char)(CharMaskTable.getMask() ^ 0x98040405), (char)(CharConstantD.getConstantA() ^ 0xba093eb1)));
            }
        }
    }

    public Session openSession(SessionParameters sessionParameters) throws SessionException
    {
        guard.ensureInitialized();

        waitForConnection(secureElement, timeoutMs, pollIntervalMs);
        try
        {
            secureElement.select(SeosConstants.getSeosAppletAid(), false);

            return new SeosSession(secureElement, seosConnection.establishSession(sessionParameters));

        }
        catch (SessionException e)
        {
            // Both failures close the connection; SessionException is rethrown as it is, and
            // IOException is wrapped.
            secureElement.close();
            throw e;
        }
        catch (IOException e)
        {
            secureElement.close();
            throw new SecureElementConnectionException(StringDecoder
                .decodeText("", (char)(CharConstantD.getConstantA() ^ 0xba093e76), (char)(CharMaskSource.getMask() ^ 0x4cdef9a0)), e);
        }
    }

    public SecureElementConnection.UninstallResult removeApplet(
        AsynchronousUninstallParameters parameters)
    {
        // Unlike the other operations, this one does not wait for or open the connection, and any
        // exception becomes FAILED instead of propagating.
        guard.ensureInitialized();

        try
        {
            return secureElement.uninstall(parameters);
        }
        catch (Exception e)
        {
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }
}
