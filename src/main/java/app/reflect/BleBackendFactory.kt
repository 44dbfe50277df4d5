/*
 * Each call builds a new Launcher, choosing BroadcastReceiverLogger from Android Q on and
 * BroadcastLogger on older releases.
 */
package app.reflect

import android.os.Build

object BleBackendFactory : () -> Launcher {
    override fun invoke(): Launcher =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BroadcastReceiverLogger()
        } else {
            BroadcastLogger()
        }
}
