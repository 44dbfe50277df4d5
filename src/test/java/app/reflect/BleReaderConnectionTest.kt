/*
 * Robolectric tests of the reader controller. HCE and the scan service are switched on and off
 * through their components' enabled state in the package manager. Foreground scanning goes through
 * a started service that carries its notification. An NFC tag activity forwards a tag's URI to the
 * network reader only while openings via NFC are on. The last test puts its controller into the
 * API singleton by reflection, and reset takes it out after every test.
 */
package app.reflect

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import android.content.pm.PackageManager
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reader controller MobileKeysApi hands out: the HCE switch, the scanning service, network openings via NFC tags. */
@RunWith(RobolectricTestRunner::class)
class BleReaderConnectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built with no opening triggers and default NFC and network parameters; the first two tests
     * share it.
     */
    private val controller = BleReaderConnection(app, ScanConfiguration.Builder(arrayOf<OpeningTrigger>(), 1).build(),
        NfcParameters(), NetworkReaderImpl(NetworkParameters(), ReaderConfig(app)))

    /**
     * Reads the enabled state that the controller set for the given component.
     */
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
        // A null notification is refused with IllegalArgumentException before any service is
        // started.
        assertTrue(runCatching { controller.startForegroundScanning(null) }.exceptionOrNull() is IllegalArgumentException)
        assertNull(shadowOf(app).nextStartedService)

        controller.startForegroundScanning(Notification())
        val started = shadowOf(app).nextStartedService
        assertEquals(BleScanService::class.java.name, started.component!!.className)
        // The notification passed in reaches the service as an extra.
        assertNotNull(started.getParcelableExtra<Notification>(BleScanService.EXTRA_NOTIFICATION))

        controller.stopScanning()
        // Stopping both stops the service and leaves its component disabled.
        assertEquals(BleScanService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BleScanService::class.java))
    }

    /**
     * Clears the controller put into the API singleton, so later tests do not see it.
     */
    @After
    fun reset() = controllerField().set(MobileKeysApi.getInstance(), null)

    /**
     * The field is private, so it is opened with setAccessible.
     */
    private fun controllerField() =
        MobileKeysApi::class.java.getDeclaredField("readerConnectionController").apply { isAccessible = true }

    @Test
    fun aTagsNetworkReaderOpensOnlyWhileNetworkOpeningsViaNfcAreEnabled() {
        val opened = mutableListOf<Uri>()
        // Records every URI passed for an asynchronous opening; the other two members return fixed
        // values.
        val network = object : NetworkReaderController {
            override fun openNetworkReader(uri: Uri) { opened += uri }
            override fun openNetworkReaderSynchronous(uri: Uri) = false
            override fun networkConfiguration() = NetworkParameters()
        }
        val nfc = BleReaderConnection(app, ScanConfiguration.Builder(arrayOf<OpeningTrigger>(), 1).build(), NfcParameters(), network)
        // Puts this controller into the API singleton for the activity created below.
        controllerField().set(MobileKeysApi.getInstance(), nfc)
        // An NDEF_DISCOVERED intent whose data is a networkreader URI, as an NFC tag would deliver
        // it.
        val tag = Intent("android.nfc.action.NDEF_DISCOVERED", Uri.parse("networkreader://127.0.0.1:9000"))

        nfc.enableNetworkOpeningsViaNfc()
        Robolectric.buildActivity(NfcTagNetworkReaderActivity::class.java, tag).create()
        nfc.disableNetworkOpeningsViaNfc()
        Robolectric.buildActivity(NfcTagNetworkReaderActivity::class.java, tag).create()

        // Exactly one opening: the activity created after disabling forwarded nothing.
        assertEquals(listOf(Uri.parse("networkreader://127.0.0.1:9000")), opened)
    }
}
