/*
 * Builds each GattSession as a new GattConnection. The context, task queue, service map, options
 * and priority pass straight through.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** Opens the central controller's GATT session to readers; TaskScheduler hands a fresh one to each controller. */
class ModeGate {
    /**
     * The BleConnectionConfig is derived from the service map's integer keys in the map's
     * iteration order. Example: keys 1 and 3 give a config built from [1, 3].
     */
    fun openGattSession(
        context: Context,
        queue: TaskQueue,
        services: Map<Int, UuidPair>,
        options: ConnectionOptions,
        params: ScanConfiguration.ReaderConnectionParams,
        priority: ConnectionConfig.Priority
    ): GattSession = GattConnection(context, queue, services, options, BleConnectionConfig(services.keys.toList()), priority)
}
