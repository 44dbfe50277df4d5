/*
 * Holds a byte array and its key material, returning both unchanged through BlockCipher2.
 */
package app.reflect

open class KeyedPayload(private val data: ByteArray, private val keyMaterial: BlockCipher2.KeyMaterial) : BlockCipher2 {
    override fun getKeyMaterial(): BlockCipher2.KeyMaterial {
        return keyMaterial
    }

    override fun getData(): ByteArray {
        return data
    }
}
