package app.reflect

import android.os.Build

object BleBackendFactory : () -> ReceiverCallback {
    override fun invoke(): ReceiverCallback =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ModernReceiverCallback()
        } else {
            LegacyBleBackend()
        }
}
