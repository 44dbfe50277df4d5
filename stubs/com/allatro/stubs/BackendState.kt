// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID

/** The replacement backend's in-memory data. Calls hold the lock of this object. */
class BackendState {
    data class User(val id: String, val email: String, val firstName: String, val lastName: String)
    data class AppInstall(val id: String, val userId: String, val attributes: JsonObject)
    data class Affiliate(val id: String, val attributes: JsonObject)
    data class LocationType(val id: String, val attributes: JsonObject)
    data class Location(val id: String, val affiliateId: String, val locationTypeId: String?, val attributes: JsonObject)
    data class Reservation(
        val id: String,
        val affiliateId: String,
        val locationIds: List<String>,
        val attributes: JsonObject,
        val meta: JsonObject,
        var ownerId: String? = null
    )
    data class Ticket(val userId: String, val json: JsonObject)
    data class Token(val userId: String, var expiresAt: Instant)

    val users = mutableMapOf<String, User>()
    val appInstalls = mutableMapOf<String, AppInstall>()
    val affiliates = mutableMapOf<String, Affiliate>()
    val locationTypes = mutableMapOf<String, LocationType>()
    val locations = mutableMapOf<String, Location>()
    val reservations = linkedMapOf<String, Reservation>()
    /** Phone verification codes sent, by phone number (what the guest would receive by SMS or call). */
    val sentCodes = mutableMapOf<String, String>()

    val tickets = mutableListOf<Ticket>()

    val accessTokens = mutableMapOf<String, Token>()
    val refreshTokens = mutableMapOf<String, String>()
    val authCodes = mutableMapOf<String, String>()
    var tokenLifetimeSeconds = 3600L
    var refreshCount = 0
    /** While set, token requests wait for it (lets a test hold a refresh in flight). */
    var tokenGate: java.util.concurrent.CountDownLatch? = null
    @Volatile
    var tokenRequests = 0

    private val random = SecureRandom()

    fun newId(): String = UUID.randomUUID().toString()

    fun secret(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun code(): String = "%06d".format(random.nextInt(1_000_000))

    @Synchronized
    fun userForToken(token: String): String? = accessTokens[token]?.takeIf { Instant.now().isBefore(it.expiresAt) }?.userId

    /** An access token for [userId], as a sign-in would give. */
    @Synchronized
    fun issueToken(userId: String): String = secret().also { accessTokens[it] = Token(userId, Instant.now().plusSeconds(tokenLifetimeSeconds)) }

    /** The code a sign-in page hands back for [userId]; the app exchanges it for tokens. */
    @Synchronized
    fun newAuthCode(userId: String): String = secret().also { authCodes[it] = userId }

    /** Makes every access token issued so far expire now. */
    @Synchronized
    fun expireTokens() = accessTokens.values.forEach { it.expiresAt = Instant.EPOCH }

    /**
     * A demo hotel: one guest with two reservations of their own, and three more that can be
     * imported (by confirmation number, loyalty number and phone number).
     */
    @Synchronized
    fun seedDemo(): User {
        val user = User("u-1", "ada@example.com", "Ada", "Lovelace").also { users[it.id] = it }
        val hotel = Affiliate(
            "aff-1", obj(
                "name" to "Harbour Hotel", "city" to "Porto", "timezone" to "Europe/Lisbon", "phone" to "+351200000000",
                "config" to obj("check_in_time" to "15:00:00", "expedited_checkin_enabled" to "true", "cc_on_file" to false),
                "id_verification_config" to obj("enabled" to false)
            )
        ).also { affiliates[it.id] = it }
        val type = LocationType("lt-1", obj("kind" to "room", "code" to "DBL", "description" to "Double room"))
            .also { locationTypes[it.id] = it }
        val rooms = listOf("101" to 1, "102" to 1, "201" to 2, "202" to 2).map { (name, floor) ->
            Location(
                "loc-$name", hotel.id, type.id, obj(
                    "name" to name, "floor_number" to floor.toString(), "lock_type" to "onity_lock",
                    "latitude" to 41.14, "longitude" to -8.61
                )
            ).also { locations[it.id] = it }
        }
        fun reservation(n: Int, state: String, room: Location, owner: String?, vararg extra: Pair<String, Any?>) =
            Reservation(
                "res-$n", hotel.id, listOf(room.id),
                obj(
                    "state" to state, "external_id" to "EXT-$n", "confirmation_id" to "CONF$n",
                    "first_name" to user.firstName, "last_name" to user.lastName, "email" to user.email,
                    "checkin_date" to "2026-12-${10 + n}T15:00:00Z", "checkout_date" to "2026-12-${12 + n}T11:00:00Z", *extra
                ),
                obj("can_check_in" to (state == "reserved"), "can_check_out" to (state == "checked_in")),
                owner
            ).also { reservations[it.id] = it }
        reservation(1, "checked_in", rooms[0], user.id)
        reservation(2, "reserved", rooms[1], user.id)
        reservation(3, "reserved", rooms[2], null)
        reservation(4, "reserved", rooms[3], null, "loyalty_number" to "L-100")
        reservation(5, "pre_checked_in", rooms[3], null, "phone" to "+15550100")
        return user
    }
}
