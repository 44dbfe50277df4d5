/*
 * A Runnable that, when run, builds an openReader trigger action from its reader and opening type
 * and passes it to its owning BluetoothModeState.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

class OpenReaderTask(
    val owner: BluetoothModeState,
    val reader: Reader,
    val openingType: OpeningType,
) : Runnable {
    override fun run() {
        val action = OpeningTriggerAction.openReader(reader, openingType)
        owner.applyAction(action)
    }
}
