/*
 * Posts setup events to an ErrorReporter. recordStatus and reportCommandResult post only for
 * statuses outside 200–299. Errors, explicit command failures, the server environment and
 * completion are always posted.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

/** Turns what happens during endpoint setup into analytics events. */
public class CommandReporter {
    private final ErrorReporter reporter;

    public CommandReporter(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * A status below 200 or from 300 up is a failure; e.g. 204 passes, while 302 and 404 fail.
     */
    private static boolean failed(int httpStatus) {
        return httpStatus < 200 || httpStatus >= 300;
    }

    /** The server's status for the invitation: a failure status is reported. */
    public void recordStatus(int httpStatus) {
        if (failed(httpStatus)) {
            reporter.post(new ErrorStatusEvent(httpStatus));
        }
    }

    public void reportError(ApiException error, int step) {
        reporter.post(new ApiErrorEvent(error, step));
    }

    /**
     * Posts a StatusFailure without an error code, and only when the status failed.
     */
    public void reportCommandResult(SetupCommand command, int httpStatus) {
        if (failed(httpStatus)) {
            reporter.post(new StatusFailure(httpStatus));
        }
    }

    /**
     * Posts even for a 2xx status, always carrying the error code.
     */
    public void reportCommandFailure(SetupCommand command, InternalErrorCode errorCode, int httpStatus) {
        reporter.post(new StatusFailure(httpStatus, errorCode));
    }

    /**
     * Passes -1 as the second argument of reportEnvironment.
     */
    public void reportServer(String server) {
        reporter.reportEnvironment(server, -1);
    }

    public void reportCompleted() {
        reporter.post(new SessionConfig(0));
    }
}
