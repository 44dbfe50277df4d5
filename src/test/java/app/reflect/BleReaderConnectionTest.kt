package app.reflect

import android.app.Notification
import android.content.ComponentName
import android.content.pm.PackageManager
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reader controller MobileKeysApi hands out: the HCE switch and the scanning service. */
@RunWith(RobolectricTestRunner::class)
class BleReaderConnectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = BleReaderConnection(app, ScanConfiguration.Builder(arrayOf<OpeningTrigger>(), 1).build(),
        NfcParameters(), NetworkReaderImpl(NetworkParameters(), ReaderConfig(app)))

    private fun state(component: Class<*>) = app.packageManager.getComponentEnabledSetting(ComponentName(app, component))

    @Test
    fun hceIsSwitchedOffAndOn() {
        controller.disableHce()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(HceService::class.java))
        controller.enableHce()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(HceService::class.java))
    }

    @Test
    fun foregroundScanningStartsTheScanServiceWithItsNotificationAndStoppingDisablesIt() {
        assertTrue(runCatching { controller.startForegroundScanning(null) }.exceptionOrNull() is IllegalArgumentException)
        assertNull(shadowOf(app).nextStartedService)

        controller.startForegroundScanning(Notification())
        val started = shadowOf(app).nextStartedService
        assertEquals(BleScanService::class.java.name, started.component!!.className)
        assertNotNull(started.getParcelableExtra<Notification>(BleScanService.EXTRA_NOTIFICATION))

        controller.stopScanning()
        assertEquals(BleScanService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BleScanService::class.java))
    }
}
