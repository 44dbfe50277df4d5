/*
 * Makes each ScanController as a new ScanSession, passing the context, task queue, mode callback
 * and scan configuration through unchanged.
 */
package app.reflect;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class ScanControllerFactory {

    public ScanController createController(Context context, TaskQueue handler, ModeCallback callback, ScanConfiguration config) {
        return new ScanSession(context, handler, callback, config);
    }

}
