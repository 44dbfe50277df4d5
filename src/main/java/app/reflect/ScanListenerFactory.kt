/*
 * A singleton whose create method, static for Java callers, builds a PeripheralAdvertiser from the
 * context, queue, scan configuration and listener.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/** Makes the peripheral controller's advertiser. */
object ScanListenerFactory {
    @JvmStatic
    fun create(
        context: Context,
        queue: TaskQueue,
        config: BleConnectionConfig,
        scanConfiguration: ScanConfiguration,
        listener: PeripheralAdvertiser.Listener
    ): PeripheralAdvertiser = PeripheralAdvertiser(context, queue, scanConfiguration, listener)
}
