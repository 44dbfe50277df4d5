/*
 * Receives Android GATT server callbacks and passes most of them as Runnables to a weakly held
 * TaskQueue, where the GattRequestHandler processes them later. Replies to write requests are sent
 * at once on the callback thread through the server given to setGattServer. If the queue has been
 * garbage collected, queued events are dropped silently, while replies and service-added notices
 * still happen.
 */
package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import java.lang.ref.WeakReference
import java.util.Arrays
import org.slf4j.LoggerFactory

/**
 * 功能描述 : GATT节点事件的监听，回调中的处理交给弱引用持有的 GattConfig 执行
 **/
class BleServerCallback(
        config: TaskQueue,
        private val handler: GattRequestHandler,
        private val serviceAddedListener: ((Int, BluetoothGattService) -> Unit)? = null
) : BluetoothGattServerCallback() {
    private val logger = LoggerFactory.getLogger(javaClass)
    /**
     * Once the queue is collected, get() returns null and every postTask here is skipped.
     */
    private val executorRef = WeakReference(config)
    /**
     * Stays null until setGattServer is called; until then respond sends nothing.
     */
    private var gattServer: BluetoothGattServer? = null
    override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        // The handler runs later on the queue, so the response below may reach the client before
        // the handler sees the data.
        executorRef.get()?.postTask(Runnable {
            handler.onWriteRequest(device, value)
        })
        if (responseNeeded) {//若需响应则返回写入的数据
            // Echoes the received bytes back with success status, whatever the handler later does
            // with them.
            respond(device, requestId, offset, value)
        }
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        executorRef.get()?.postTask(Runnable {
            // Any other state, such as connecting, is ignored.
            when (newState) {
                //连接状态改变
                BluetoothProfile.STATE_CONNECTED -> handler.onConnected(device)
                BluetoothProfile.STATE_DISCONNECTED -> handler.onDisconnectComplete(device)
            }
        })
    }

    /**
     * 监听中央设备描述符写入请求(开关通知)
     * @param device        中央设备
     * @param requestId     请求ID
     * @param descriptor    描述符
     * @param preparedWrite 写入值是否为准备被写入。true是，false否
     * @param responseNeeded 是否需要响应
     * @param offset        数据偏移量
     * @param value         写入值
     */
    override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        // Compares byte content; a value matching neither constant, such as an indication enable,
        // posts nothing but is still answered below.
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {//订阅
            executorRef.get()?.postTask(Runnable {
                handler.onDescriptorWrite(device, descriptor)
                // Subscribing also reports onConnected, so one device can reach onConnected twice:
                // on the state change and on subscription.
                handler.onConnected(device)
            })
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {//取消订阅
            executorRef.get()?.postTask(Runnable {
                handler.onUnsubscribe(device)
            })
        }
        if (responseNeeded) {
            // The descriptor keeps the written value only when a response is requested.
            descriptor.value = value
            respond(device, requestId, offset, value) //需要响应，则需要返回
        }
    }

    //MTU改变
    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        executorRef.get()?.postTask(Runnable {
            handler.onMtuChanged(device, mtu)
        })
    }

    //通知发送完成
    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        executorRef.get()?.postTask(Runnable {
            // A failed notification still posts a task, but the task does nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.onNotificationSent(device)
            }
        })
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        // Called directly on the callback thread, not through the queue.
        serviceAddedListener?.invoke(status, service)
    }

    /**
     * @desc 返回响应数据
     */
    private fun respond(device: BluetoothDevice, requestId: Int, offset: Int, bs: ByteArray?) {
        // Status is always success; a null gattServer makes this a no-op.
        gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, bs)
    }

    fun setGattServer(gattServer: BluetoothGattServer) {
        this.gattServer = gattServer
    }
}
