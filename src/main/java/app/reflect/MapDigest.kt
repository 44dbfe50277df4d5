/*
 * Joins iterables with the receiver as separator, and hashes a map's entries with SHA-256 into a
 * Base64 string.
 */
package app.reflect

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64

fun <T> CharSequence.joinWithSeparator(iterable: Iterable<T>): String =
  joinValues(iterable)

fun <T> CharSequence.joinValues(
  iterable: Iterable<T>,
  transform: (T) -> String = { it.toString() },
): String =
  iterable.joinToString(this, transform = transform)

fun <K : Any, V : Any> Map<K, V>.digestEntries(
  mapper: ((entry: Map.Entry<K, V>) -> ByteArray) = { (k, v) -> "$k$v".toByteArray() },
): String {
  val digest = SHA256Digest()
  // Entries are hashed in the map's iteration order. The default mapper joins key and value with
  // no delimiter, so "a1"→"2" and "a"→"12" both feed "a12".
  entries.forEach { e -> mapper(e).let { digest.update(it, 0, it.size) } }

  val digestBytes = ByteArray(digest.digestSize)
  digest.doFinal(digestBytes, 0)
  return Base64.toBase64String(digestBytes)
}

fun <K : Any, V : Any> Map<K, V>.digest(): String =
  digestEntries()
