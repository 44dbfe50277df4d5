/*
 * Runs the command exchange of an endpoint update. resolve fetches a response, passes each
 * successful body to processCommand and keeps the acknowledgement it returns, so the subclass's
 * next fetchResponse can send it. The loop ends on a successful empty response or on a failed
 * status. Every outcome, including thrown errors, comes back as a CallbackOutcome around the
 * callback, and each failure is mapped to an ApiException with an internal error code.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server-command loop of an endpoint update: fetch a command, process it, and fetch again
 * (the fetch carries the acknowledgement of the previous command) until the server sends none.
 */
public abstract class CommandHandlerBase implements Response2 {
    private static final Logger LOG = LoggerFactory.getLogger(CommandHandlerBase.class);

    /** The acknowledgement of one command: its JSON, the command's unique id and the user it ran for. */
    public static class CommandResponse {
        private final String json;
        private final String commandId;
        private final String userName;

        public CommandResponse(String json, String commandId, String userName) {
            this.json = json;
            this.commandId = commandId;
            this.userName = userName;
        }

        public String getJson() {
            return json;
        }

        public String getCommandId() {
            return commandId;
        }

        public String getUserName() {
            return userName;
        }
    }

    private final EndpointApi client;
    private final MobileKeysCallback callback;
    /**
     * Set by resolve after each processed command and never cleared here, so it still holds the
     * last acknowledgement after the loop ends.
     */
    private CommandResponse pendingAcknowledgement;

    protected CommandHandlerBase(EndpointApi client, MobileKeysCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    /** Sends the pending acknowledgement, if any, and returns the server's next answer. */
    public abstract HttpResponse fetchResponse(EndpointApi client) throws ApiException2;

    /**
     * Handles one command body and returns its acknowledgement; a CommandException ends resolve
     * with ENDPOINT_ERROR.
     */
    public abstract CommandResponse processCommand(String command) throws CommandException;

    /** Notes that the endpoint talked to its server. */
    public abstract void updateCounter();

    /** The acknowledgement the next fetch carries; null before the first command. */
    protected CommandResponse getPendingAcknowledgement() {
        return pendingAcknowledgement;
    }

    /**
     * Only logs the progress at debug level.
     */
    protected void reportProgress(ProgressType progress) {
        LOG.debug("endpoint update: {}", progress);
    }

    @Override
    public Response3 resolve() {
        try {
            HttpResponse response = fetchResponse(client);
            // A successful body is one command; a successful empty response means the server has
            // none left.
            while (response.isSuccessful() && response.hasBody()) {
                // Stored before the next fetch, because that fetch reads it through
                // getPendingAcknowledgement.
                pendingAcknowledgement = processCommand(response.getBody());
                response = fetchResponse(client);
            }
            // The error code is derived from the status; e.g. a 500 gives fromStatusCode(500) with
            // the message "HTTP 500".
            if (!response.isSuccessful()) {
                return new CallbackOutcome(callback, new ApiException(
                        InternalErrorCode.fromStatusCode(response.getStatusCode()), "HTTP " + response.getStatusCode()));
            }
            // Runs only after a clean finish, never on any failure path.
            updateCounter();
            return new CallbackOutcome(callback);
        } catch (ApiException2 e) {
            return new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
        } catch (CommandException e) {
            return new CallbackOutcome(callback, new ApiException(InternalErrorCode.ENDPOINT_ERROR, e));
        } catch (ApiException e) {
            return new CallbackOutcome(callback, e);
        } catch (RuntimeException e) {
            return new CallbackOutcome(callback, new ApiException(InternalErrorCode.UNKNOWN_ERROR, e));
        }
    }
}
