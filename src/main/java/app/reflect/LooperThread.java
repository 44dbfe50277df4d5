/*
 * Runs a dedicated thread with its own Android Looper and exposes it as a TaskQueue through the
 * inherited handler field. startLooper builds the object, starts LooperStarter and returns once
 * that thread has created the handler. onCancel posts a QuitTask, so messages queued ahead of it
 * run before the looper quits.
 */
package app.reflect;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LooperThread extends CancelableHandlerTask {
    private static final Logger logger = LoggerFactory.getLogger(LooperThread.class);
    private final Thread thread;
    private final Semaphore ready;

    public LooperThread(String name) {
        this.thread = new LooperStarter();
        this.thread.setName(name);
        this.ready = new Semaphore(0);
    }

    /**
     * Returns only after the started thread has assigned handler, so callers can post tasks at
     * once.
     */
    private TaskQueue startAndAwait() {
        thread.start();
        while (handler == null) {
            ready.tryAcquire(); // returns false at once if no permit is available
        }
        return this;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static final TaskQueue startLooper(String name) {
        return new LooperThread(name).startAndAwait();
    }

    public static Semaphore readySignal(LooperThread looperThread) {
        return looperThread.ready;
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    @Override
    public void onCancel() {
        handler.post(new QuitTask());
    }


    private class QuitTask implements Runnable {


        @Override
        public void run() {
            try {
                getLogger();
                handler.getLooper().quit();
            } catch (
                    Exception oops) {


            }
        }
    }

    public class LooperStarter extends Thread {

        @Override
        public void run() {

            // Must come before new Handler(), which binds to the current thread's looper and
            // throws if none exists.
            Looper.prepare();// first thing
            handler = new Handler();
            readySignal(LooperThread.this).release();
            Looper.loop();
        }
    }
}
