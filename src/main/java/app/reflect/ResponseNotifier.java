/*
 * Wraps a Response3 as a Runnable, so reporting its outcome can be handed to an executor or queue.
 */
package app.reflect;

/** Reports an operation's outcome to its callback. */
public class ResponseNotifier implements Runnable {
    private final Response3 response;

    public ResponseNotifier(Response3 response) {
        this.response = response;
    }

    @Override
    public void run() {
        response.reportOutcome();
    }
}
