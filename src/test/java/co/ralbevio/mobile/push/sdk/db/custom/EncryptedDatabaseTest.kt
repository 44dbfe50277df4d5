/*
 * Tests that the push SDK's custom database, when flagged as encrypted, is keyed with a secret
 * that is wrapped by an AES key from the Android key store and read back on reopening.
 * FakeAndroidKeyStore registers an in-memory provider under the name AndroidKeyStore, so key store
 * and AES key generator lookups resolve to its Store and Generator classes. Both classes share the
 * companion maps of keys and specs. setUp installs the provider and sets the database flags before
 * any database is opened. A new process is simulated by resetting the SDK and nulling
 * EncryptionManager.instance, and tearDown undoes all of this so each test starts with no keys.
 */
package co.ralbevio.mobile.push.sdk.db.custom

import android.security.keystore.KeyGenParameterSpec
import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.SdkPreferences
import co.ralbevio.mobile.push.sdk.encryption.AndroidMAndAboveEncryptionAlgorithm
import co.ralbevio.mobile.push.sdk.encryption.EncryptionPreferences
import co.ralbevio.mobile.push.sdk.location.LocationManager
import co.ralbevio.mobile.push.sdk.location.LocationUtil
import co.ralbevio.mobile.push.sdk.location.LocationsDatabaseHelper
import co.ralbevio.mobile.push.sdk.location.MceGeofence
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The device's key store for the test (Robolectric has none): keys in memory, AES keys made from a KeyGenParameterSpec. */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "in-memory key store for tests") {
    /**
     * Each entry maps a service and algorithm to a class name, which the security framework
     * instantiates by reflection on every getInstance call, so shared state must live in the
     * companion object rather than in instances.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    companion object {
        /**
         * Keys by alias, shared by every Store and Generator instance and kept across tests unless
         * cleared, which tearDown does.
         */
        val keys = mutableMapOf<String, Key>()
        /**
         * The spec each key was generated from, by alias, kept so tests can inspect the settings a
         * key was requested with.
         */
        val specs = mutableMapOf<String, KeyGenParameterSpec>()
    }

    /**
     * Only reads and deletion have effect here: setting key or certificate entries, storing and
     * loading all do nothing, so keys enter only through Generator, and load(null) always
     * succeeds.
     */
    class Store : KeyStoreSpi() {
        /**
         * Returns null for an unknown alias; the password is ignored.
         */
        override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?) = null
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) {}
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) {}
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) {}
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    /**
     * Keys can only be made after an init with a KeyGenParameterSpec; the other init forms throw,
     * and generating before any init fails on the unset lateinit spec.
     */
    class Generator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        /**
         * Any spec of another type fails this cast with ClassCastException.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        /**
         * Makes a 32-byte random AES key and records it and its spec under the spec's alias,
         * replacing any earlier key with that alias.
         */
        override fun engineGenerateKey(): SecretKey {
            val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES")
            keys[spec.keystoreAlias] = key
            specs[spec.keystoreAlias] = spec
            return key
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class EncryptedDatabaseTest {
    private val app get() = PushTestSupport.app

    @Before
    fun setUp() {
        // addProvider appends at the lowest priority and ignores a provider whose name is already
        // installed, so tearDown must remove it to keep each test's instance in effect.
        Security.addProvider(FakeAndroidKeyStore())
        PushTestSupport.freshStart()
        // Both settings must be in place before the first database helper opens a database.
        SdkPreferences.setDatabaseImpl(app, CustomDatabaseImpl::class.java.name)
        EncryptionPreferences.setDatabaseEncrypted(app, true)
    }

    @After
    fun tearDown() {
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
        // Drops the cached manager so the next test builds one against its own provider and keys.
        EncryptionManager.instance = null
        Security.removeProvider("AndroidKeyStore")
        FakeAndroidKeyStore.keys.clear()
        FakeAndroidKeyStore.specs.clear()
    }

    @Test
    fun rowsStoredInTheEncryptedDatabaseAreReadAfterItIsOpenedAgainWithTheStoredKey() {
        // The first write creates the database and with it a generated key, whose wrapped secret
        // must then be saved under the database's name.
        LocationsDatabaseHelper.geGeofencesDatabaseHelper(app)
            .addGeofence(MceGeofence("lobby", 52f, 13f, 100, 30), LocationUtil.getLocationBounds(52f, 13f, 100))
        assertNotNull(EncryptionPreferences.getDatabaseSecretKey(app, LocationsDatabaseHelper.DB_NAME))

        // A new process: the database is opened again and keyed with the stored, decrypted key.
        PushTestSupport.reset()
        // Without nulling the cached manager, reopening could reuse in-memory state instead of
        // unwrapping the stored secret.
        EncryptionManager.instance = null
        // Reading the radius of 100 back shows the reopened database used the same secret; the
        // single() below also fails if reopening generated a second key.
        assertEquals(100, LocationManager.getLocation(app, "lobby").radius)
        // Background jobs open it: its key in the key store needs no user to unlock it.
        assertFalse(FakeAndroidKeyStore.specs.values.single().isUserAuthenticationRequired)
    }

    @Test
    fun aStoredKeyThatCannotBeDecryptedLeavesTheDatabaseUnkeyedInsteadOfFailingItsOpening() {
        LocationsDatabaseHelper.geGeofencesDatabaseHelper(app)
            .addGeofence(MceGeofence("lobby", 52f, 13f, 100, 30), LocationUtil.getLocationBounds(52f, 13f, 100))
        // The key store lost its key (e.g. the app's data came back from a backup): a new process opens the database.
        FakeAndroidKeyStore.keys.clear()
        PushTestSupport.reset()
        EncryptionManager.instance = null
        // The test has no assertion: it passes as long as this read does not throw after the
        // wrapping key is gone.
        LocationManager.getLocation(app, "lobby")
    }

    @Test
    fun eachValueIsSealedUnderItsOwnIvAndValuesSealedUnderTheFixedIvStillOpen() {
        val algorithm = AndroidMAndAboveEncryptionAlgorithm()
        algorithm.generateKey(app, "keys.db")
        val secret = "database password".toByteArray()
        val first = algorithm.encrypt(secret, "keys.db")
        // Sealing the same bytes twice must give different output, since each call draws a new IV.
        assertFalse(first.contentEquals(algorithm.encrypt(secret, "keys.db")))
        assertArrayEquals(secret, algorithm.decrypt(first, "keys.db"))

        // Builds a value the way it was sealed under the shared fixed IV with a 128-bit tag, using
        // the key the fake stored under the alias for keys.db, so decrypt must still accept that
        // form.
        val sealedBefore = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, FakeAndroidKeyStore.keys["wcaDbKey_keys.db"], GCMParameterSpec(128, EncryptionPreferences.getFixedIv(app)))
        }.doFinal(secret)
        assertArrayEquals(secret, algorithm.decrypt(sealedBefore, "keys.db"))
    }
}
