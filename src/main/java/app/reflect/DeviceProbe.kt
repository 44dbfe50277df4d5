package app.reflect

import android.os.Build

/** Looks at the phone to tell when a GATT connection asks for its priority. */
class DeviceProbe {
    /** Android 8 and later ask for the priority while connecting, older versions once connected. */
    fun evaluate(): ConnectionConfig.Priority =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ConnectionConfig.Priority.ON_CONNECTING else ConnectionConfig.Priority.ON_CONNECTED
}
