// Stand-in for the lock framework's sync server (the real one is the lock vendor's service, not
// available here). A small in-memory HTTP server on 127.0.0.1: it issues auth codes (/codes) and
// revokes them (/codes/revoke), for the hotel backend stand-in, authorizes only a code it issued and
// did not revoke, and answers each credential sync with the credentials, lock permissions and
// environment public key computed for that authorization, signing permissions with its own
// environment key (secp256r1, raw r||s). Start it from a test, or standalone with
// `SyncServer.main` (port from the first argument or TR_SYNC_PORT, default 8099).
package stubs.trframework

import com.brivono.fs.trframework.NextGenCredential
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.protobuf.ByteString
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.commons.codec.binary.Base32
import java.math.BigInteger
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SyncServer(port: Int = 0, val systemCode: Int = 0x00A1B2C3) {
    private class Authorization(val phonePublicKey: ByteArray, val serialNumber: Long)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val random = SecureRandom()
    private val authorizations = ConcurrentHashMap<String, Authorization>()
    private val lockSerials = CopyOnWriteArrayList<Long>()
    val environmentKeys: KeyPair = KeyPairGenerator.getInstance("EC").run {
        initialize(ECGenParameterSpec("secp256r1"))
        generateKeyPair()
    }

    /** The environment public key as X||Y, as the sync hands it out. */
    val environmentPublicKey: ByteArray
        get() = (environmentKeys.public as ECPublicKey).w.let { fixed32(it.affineX) + fixed32(it.affineY) }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/authorize") { handle(it, ::authorize) }
        server.createContext("/codes") { handle(it) { _, _ -> 200 to JsonObject().apply { addProperty("AuthCode", issueCode()) } } }
        server.createContext("/codes/revoke") { handle(it) { _, r -> revoke(r.get("AuthCode")?.asString ?: ""); 200 to null } }
        server.createContext("/credentials") { handle(it, ::credentials) }
        server.createContext("/inventory") { handle(it, ::inventory) }
        server.createContext("/assignments") { handle(it, ::assign) }
        server.createContext("/assignments/confirm") { handle(it, ::confirm) }
        server.createContext("/owners") { handle(it, ::owners) }
        server.createContext("/tracking") { handle(it) { e, r -> collect(e, r, tracking) } }
        server.createContext("/logs") { handle(it) { e, r -> collect(e, r, logs) } }
    }

    /** The owner of the system code (the site), as the owner sync names it. */
    @Volatile
    var ownerName = "Site %08X".format(systemCode)
    private val deviceNames = CopyOnWriteArrayList<JsonObject>()

    /** A name the owner gives a lock, with the beacon settings installs program for it. */
    fun addDeviceName(name: String, beaconTxPower: Int, beaconPeriodMs: Int) = deviceNames.add(JsonObject().apply {
        addProperty("DeviceNameId", deviceNames.size + 1)
        addProperty("DeviceName", name)
        addProperty("BeaconTxPower", beaconTxPower)
        addProperty("BeaconPeriodMs", beaconPeriodMs)
    })

    private fun owners(exchange: HttpExchange, request: JsonObject): Pair<Int, JsonObject?> {
        if (!authorized(exchange)) return 401 to null
        val owner = JsonObject().apply {
            addProperty("Id", 1)
            addProperty("Name", ownerName)
            addProperty("SystemCode", "%08X".format(systemCode))
            add("DeviceNames", JsonArray().apply { deviceNames.forEach { add(it) } })
        }
        return 200 to JsonObject().apply { add("Owners", JsonArray().apply { add(owner) }) }
    }

    /** Tracking records and debug log entries phones uploaded, oldest first. */
    val tracking = CopyOnWriteArrayList<JsonObject>()
    val logs = CopyOnWriteArrayList<JsonObject>()

    private fun collect(exchange: HttpExchange, request: JsonObject, into: MutableList<JsonObject>): Pair<Int, JsonObject?> {
        if (!authorized(exchange)) return 401 to null
        val records = request.getAsJsonArray("Records") ?: return 400 to null
        records.forEach { into.add(it.asJsonObject) }
        return 200 to null
    }

    /** Locks reported by installers, by serial: what the installer read from the lock. */
    val inventory = ConcurrentHashMap<Long, JsonObject>()
    /** Locks assigned to an owner, by serial, with "Confirmed" once the installer confirmed. */
    val assignments = ConcurrentHashMap<Long, JsonObject>()

    private fun authorized(exchange: HttpExchange) = authorizations.containsKey(exchange.requestHeaders.getFirst("Authorization-Id") ?: "")

    private fun inventory(exchange: HttpExchange, request: JsonObject): Pair<Int, JsonObject?> {
        if (!authorized(exchange)) return 401 to null
        val serial = request.get("SerialNumber")?.asLong ?: return 400 to null
        inventory[serial] = request
        return 200 to null
    }

    /** Assigns a lock to an owner; from then on every authorized phone gets a permission for it. */
    private fun assign(exchange: HttpExchange, request: JsonObject): Pair<Int, JsonObject?> {
        if (!authorized(exchange)) return 401 to null
        val serial = request.get("SerialNumber")?.asLong ?: return 400 to null
        if (!inventory.containsKey(serial)) return 409 to null
        assignments[serial] = request.deepCopy().apply { addProperty("Confirmed", false) }
        if (!lockSerials.contains(serial)) lockSerials.add(serial)
        return 200 to null
    }

    private fun confirm(exchange: HttpExchange, request: JsonObject): Pair<Int, JsonObject?> {
        if (!authorized(exchange)) return 401 to null
        val assignment = assignments[request.get("SerialNumber")?.asLong ?: -1] ?: return 404 to null
        assignment.addProperty("Confirmed", true)
        return 200 to null
    }

    /** Every authorized phone gets a single-lock permission for this lock. */
    fun addLock(serial: Long) = lockSerials.add(serial)

    /** When set, every authorized phone (an installer's) also gets a systemwide permission for the system code. */
    @Volatile
    var systemwidePermission = false

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange, handler: (HttpExchange, JsonObject) -> Pair<Int, JsonObject?>) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val (status, answer) = handler(exchange, request)
        val bytes = (answer ?: JsonObject()).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Codes issued and not revoked: the only ones that authorize. */
    private val issued = ConcurrentHashMap.newKeySet<String>()

    /** A new auth code (26 Base32 characters), as a hotel system gets one for a guest's key. */
    fun issueCode(): String = Base32().encodeToString(bytes(16)).trimEnd('=').also { issued.add(it) }

    /** The code no longer authorizes, and the authorization it gave no longer syncs. */
    fun revoke(code: String) {
        issued.remove(code)
        authorizations.remove(b64(MessageDigest.getInstance("SHA-256").digest(code.toByteArray()).copyOf(16)))
    }

    private fun authorize(exchange: HttpExchange, request: JsonObject): Pair<Int, JsonObject?> {
        val code = request.get("AuthCode")?.asString ?: ""
        if (code !in issued) return 401 to null
        val phoneKey = Base64.getDecoder().decode(request.get("PhonePublicKey")?.asString ?: "")
        val id = MessageDigest.getInstance("SHA-256").digest(code.toByteArray()).copyOf(16)
        val serial = BigInteger(1, id.copyOf(4)).toLong()
        authorizations[b64(id)] = Authorization(phoneKey, serial)
        return 200 to JsonObject().apply {
            addProperty("AuthorizationId", b64(id))
            addProperty("EncryptionKey", b64(bytes(16)))
            addProperty("KpinToken", b64(bytes(12)))
            addProperty("SerialNumber", serial)
            addProperty("ServerApiVersion", 1)
        }
    }

    private fun credentials(exchange: HttpExchange, request: JsonObject): Pair<Int, JsonObject?> {
        val authorization = authorizations[exchange.requestHeaders.getFirst("Authorization-Id") ?: ""] ?: return 401 to null
        val code = ByteString.copyFrom(ByteBuffer.allocate(4).putInt(systemCode).array())
        val identity = NextGenCredential.KeyIdentityCredential.newBuilder().setSystemCode(code)
            .setPhonePublicKey(ByteString.copyFrom(authorization.phonePublicKey)).build()
        val configuration = NextGenCredential.KeyConfigurationCredential.newBuilder()
            .setOptions(NextGenCredential.KeyConfigurationOptions.getDefaultInstance()).build()
        val now = System.currentTimeMillis()
        val permissions = JsonArray()
        lockSerials.forEachIndexed { i, serial ->
            val credential = NextGenCredential.KeyAuthorizationCredential.newBuilder()
                .setAuthorizationType(NextGenCredential.AuthorizationType.SingleLock).setSerialNumber(serial.toInt())
                .setSystemCode(code).setStartTime(now).setEndTime(now + 86_400_000L).build().toByteArray()
            val signed = NextGenCredential.KeyAuthorizationCredentialWithSignature.newBuilder()
                .setCredential(ByteString.copyFrom(credential)).setSignature(ByteString.copyFrom(sign(credential))).build()
            permissions.add(cookie(10 + i, 5, signed.toByteArray()).apply { addProperty("DeviceName", "Lock $serial") })
        }
        if (systemwidePermission) {
            val credential = NextGenCredential.KeyAuthorizationCredential.newBuilder()
                .setAuthorizationType(NextGenCredential.AuthorizationType.Systemwide).setSystemCode(code)
                .setStartTime(now).setEndTime(now + 86_400_000L).build().toByteArray()
            val signed = NextGenCredential.KeyAuthorizationCredentialWithSignature.newBuilder()
                .setCredential(ByteString.copyFrom(credential)).setSignature(ByteString.copyFrom(sign(credential))).build()
            permissions.add(cookie(9, 5, signed.toByteArray()))
        }
        exchange.responseHeaders.add("Sync-Token", bytes(8).joinToString("") { "%02X".format(it) })
        return 200 to JsonObject().apply {
            add("ProtoCredentials", JsonArray().apply {
                add(cookie(1, 1, identity.toByteArray()))
                add(cookie(2, 2, configuration.toByteArray()))
            })
            add("KeyDevicePermissionCredentials", permissions)
            add("EnvironmentPublicKeys", JsonArray().apply {
                add(JsonObject().apply { addProperty("Version", 1); addProperty("Data", b64(environmentPublicKey)) })
            })
        }
    }

    private fun cookie(number: Int, type: Int, data: ByteArray) = JsonObject().apply {
        addProperty("CookieNum", number)
        addProperty("ProtobufType", type)
        addProperty("Data", b64(data))
    }

    /** SHA256withECDSA with the environment key, as the raw r||s (64 bytes) locks expect. */
    fun sign(data: ByteArray): ByteArray {
        val der = Signature.getInstance("SHA256withECDSA").run {
            initSign(environmentKeys.private)
            update(data)
            sign()
        }
        val rLength = der[3].toInt()
        val r = BigInteger(1, der.copyOfRange(4, 4 + rLength))
        val s = BigInteger(1, der.copyOfRange(6 + rLength, 6 + rLength + der[5 + rLength]))
        return fixed32(r) + fixed32(s)
    }

    private fun bytes(n: Int) = ByteArray(n).also { random.nextBytes(it) }

    companion object {
        private fun b64(data: ByteArray): String = Base64.getEncoder().encodeToString(data)

        private fun fixed32(n: BigInteger): ByteArray {
            val b = n.toByteArray()
            return if (b.size >= 32) b.copyOfRange(b.size - 32, b.size) else ByteArray(32 - b.size) + b
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: System.getenv("TR_SYNC_PORT")?.toInt() ?: 8099
            val server = SyncServer(port)
            args.drop(1).forEach { server.addLock(it.toLong()) }
            server.start()
            println("Lock sync stand-in at ${server.url}")
        }
    }
}
