package app.reflect

import android.content.Context
import android.os.PowerManager

/** Whether the screen is on (the device is interactive). */
fun isScreenOn(context: Context): Boolean =
    (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isInteractive == true
