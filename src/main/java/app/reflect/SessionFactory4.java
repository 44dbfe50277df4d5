/*
 * Creates the session as a GattRequestHandler, passing the queue, context, settings and config
 * through unchanged.
 */
package app.reflect;

import android.content.Context;

public class SessionFactory4 {
    public AbstractGattSession createRequestHandler(TaskQueue taskQueue, Context context, ServerSettings settings, BleConfig config) {
        return new GattRequestHandler(taskQueue, context, settings, config);
    }
}
