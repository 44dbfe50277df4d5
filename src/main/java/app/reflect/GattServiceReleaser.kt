/*
 * Turns a GATT service callback into a semaphore release, so a thread blocked on the semaphore
 * resumes once the callback fires.
 */
package app.reflect

import android.bluetooth.BluetoothGattService

import java.util.concurrent.Semaphore

class GattServiceReleaser(@JvmField val semaphore: Semaphore) : (Int, BluetoothGattService) -> Unit {
    override fun invoke(status: Int, service: BluetoothGattService) {
        onService(status, service)
    }

    /**
     * Status and service are ignored, so a failed result releases the waiter just as a success
     * does.
     */
    fun onService(status: Int, service: BluetoothGattService) {
        semaphore.release()
    }
}
