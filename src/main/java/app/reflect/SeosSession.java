/*
 * Binds a session to the secure element connection it runs on, so closing the wrapper closes the
 * session first and then the connection. Every delegated call checks openness first and throws
 * ApiException API_SESSION_CLOSED once the wrapper has been closed or the inner session reports
 * itself closed. isOpen and isSessionOpen give the same answer, serving the two interfaces it
 * implements.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a session together with the secure element connection it runs on, and treats both as one
 * lifetime.
 */
public class SeosSession implements Session, SessionBase {

    private static final Logger LOG = LoggerFactory.getLogger(SeosSession.class);

    private final SecureElementConnection connection;
    private final Session session;
    /**
     * Set once at construction and cleared on close. It is never reopened.
     */
    private boolean open;

    /**
     * If the inner session is already closed, the wrapper reports itself closed from the start and
     * every delegated call throws.
     */
    public SeosSession(SecureElementConnection connection, Session session) {
        this.connection = connection;
        this.session = session;
        this.open = true;
    }

    @Override
    public void close() {
        // The guard makes close idempotent. The flag is cleared first so a repeated call cannot
        // close the session or connection twice.
        if (open) {
            open = false;
            // If session.close throws, the connection is not closed, and because the flag is
            // already cleared, a later close does nothing.
            session.close();
            // The connection is closed after the session it carries.
            connection.close();
        }
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> command) {
        // Every delegated call first checks that the session is open, so use after close fails
        // with API_SESSION_CLOSED instead of reaching the inner session.
        ensureOpen();
        return session.execute(command);
    }

    @Override
    public void reSelect(SessionParameters sessionParameters) throws SessionException {
        ensureOpen();
        // A SessionException from the inner reselection propagates unchanged.
        session.reSelect(sessionParameters);
    }

    @Override
    public SelectionResult selectionResult() {
        ensureOpen();
        return session.selectionResult();
    }

    @Override
    public boolean isOpen() {
        // Same result as isSessionOpen, answering for the Session interface.
        return isSessionOpen();
    }

    @Override
    public boolean isSessionOpen() {
        // Open only while this wrapper has not been closed and the inner session still reports
        // itself open.
        return open && session.isOpen();
    }

    private void ensureOpen() {
        // Checked on every call, so an inner session that closed on its own is caught even while
        // this wrapper is still flagged open.
        if (!isSessionOpen()) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }
}
