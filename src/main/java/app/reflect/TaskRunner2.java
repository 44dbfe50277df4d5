/*
 * Runnable that, when run, calls isIdle on the given LooperThread and ignores any result.
 */
package app.reflect;

public final class TaskRunner2 implements Runnable {

    public final LooperThread handler;

    public TaskRunner2( LooperThread handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.isIdle();
    }
}
