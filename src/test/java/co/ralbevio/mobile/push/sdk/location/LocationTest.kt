/*
 * Checks the location feature against a local PushServer: a sync stores every server location and
 * registers the near ones as geofences, and geofence transitions become location events. setUp
 * registers the SDK, adds three locations at growing distances, grants fine location and gives
 * Robolectric's location service a GPS fix. It then enables locations and runs one round of the
 * location tasks. Transitions are fed directly to GeofenceBroadcastReceiver as intents built in
 * Play services' form.
 */
package co.ralbevio.mobile.push.sdk.location

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.api.MceSdk
import com.google.android.gms.location.Geofence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private lateinit var server: PushServer
    private val app get() = PushTestSupport.app

    @Before
    fun setUp() {
        server = PushTestSupport.startServer()
        PushTestSupport.freshStart()
        PushTestSupport.runJobsAndIdle()
        server.addLocation("lobby", 52.001, 13.001, 100, 30)   // about 130 m from the device
        server.addLocation("pool", 52.02, 13.0, 200, 30)       // about 2.2 km
        server.addLocation("airport", 52.2, 13.0, 500, 30)     // about 22 km
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val system = app.getSystemService(android.location.LocationManager::class.java)
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        // The device fix at 52.0, 13.0 is the point the distances above are measured from.
        shadowOf(system).simulateLocation(Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 52.0; longitude = 13.0; time = System.currentTimeMillis()
        })
        LocationPreferences.setEnableLocations(app, true)
        // Schedules the location tasks; one round of pending jobs syncs the locations and
        // registers the geofences.
        LocationManager.verifyLocationTasks(app, false)
        PushTestSupport.runPendingJobs(rounds = 1)
    }

    @After
    fun tearDown() {
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
        server.stop()
    }

    /** The intent Play services sends for a transition of these geofences. */
    private fun transition(type: Int, vararg ids: String) = Intent().apply {
        // Each Geofence is written to a Parcel and marshalled to bytes, the form the geofence_list
        // extra carries, alongside the transition type and a triggering location.
        val geofences = ArrayList<ByteArray>()
        for (id in ids) {
            val geofence = Geofence.Builder().setRequestId(id).setCircularRegion(52.001, 13.001, 100f)
                .setTransitionTypes(type).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
            val parcel = Parcel.obtain()
            (geofence as Parcelable).writeToParcel(parcel, 0)
            geofences.add(parcel.marshall())
            parcel.recycle()
        }
        putExtra("com.google.android.location.intent.extra.transition", type)
        putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
        putExtra("com.google.android.location.intent.extra.triggering_location", Location("gps"))
    }

    @Test
    fun aSyncStoresTheServersLocationsAndRegistersTheNearOnesAsGeofences() {
        val stored = mutableSetOf<String>()
        LocationsDatabaseHelper.geGeofencesDatabaseHelper(app).allLocations.use { cursor ->
            if (cursor.count > 0) do { stored.add(cursor.location.id) } while (cursor.moveToNext())
        }
        assertEquals(setOf("lobby", "pool", "airport"), stored)
        // Lobby (about 130 m) and pool (about 2.2 km) are active geofences; the airport, about 22
        // km away, is stored but not registered.
        assertEquals(setOf("lobby", "pool"), LocationPreferences.getCurrentLocationsState(app).activeGeofenceIds)
        assertTrue(GeofenceStateManager.getInstance(app).getGeofenceState("pool").isActive)
    }

    @Test
    fun enterAndExitTransitionsSendLocationEventsOnceEach() {
        val receiver = GeofenceBroadcastReceiver()
        receiver.onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "lobby"))
        // The repeated enter sends no second event, so only one enter and one exit reach the
        // server.
        receiver.onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "lobby"))
        receiver.onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_EXIT, "lobby"))
        PushTestSupport.runJobsAndIdle()

        val channel = server.getChannel(MceSdk.getRegistrationClient().getRegistrationDetails(app).channelId)
        val events = channel.events.filter { it.getString("type") == "location" }
        assertEquals(listOf("enter", "exit"), events.map { it.getString("name") })
        // The location id is carried as the event's first attribute.
        assertEquals("lobby", events[0].getJSONArray("attributes").getJSONObject(0).getString("value"))
    }
}
