/*
 * Holds one registration task queue for the process, created lazily on first request and shared by
 * every RegistrationQueueManger built afterwards.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.queue.QueueManger;

public class RegistrationQueueManger extends QueueManger {
    private static RegistrationTasksQueue rqInstance;

    /**
     * Synchronized so concurrent first calls create only one queue; the Context of the first call
     * is the one used to build it.
     */
    public static synchronized RegistrationTasksQueue getRegistrationQueue(Context context) {
        if (rqInstance == null) {
            rqInstance = new RegistrationTasksQueue(context);
        }
        return rqInstance;
    }

    public RegistrationQueueManger(Context context) {
        super(context, getRegistrationQueue(context));
    }
}
