/*
 * Helpers for null and condition checks, equality callbacks, generated iteration and SHA-256
 * hashing. The require-style functions return the checked value when it passes; otherwise they run
 * onFailure and then throw NullPointerException, so callers get either a usable value or an
 * exception. sha256Of feeds each item's mapped bytes into one digest and returns the result as
 * Base64.
 */
package app.reflect

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64

// onFailure is expected not to return; if it does, a NullPointerException is thrown.
fun <T : Any> requireMatching(o: T?, predicate: (T) -> Boolean = { true }, onFailure: () -> Unit): T {
    return if (o != null && predicate(o)) {
        o
    } else {
        onFailure()
        throw NullPointerException()
    }
}
inline fun <reified T> objectTypeName(): String {
    return T::class.java.simpleName
}
fun <T: kotlin.Any?> T.isIn(vararg others: T): Boolean {
    // Membership uses equals through the vararg array, so a call with no others returns false.
    return this in others
}
inline fun <reified T> requireTruthy(x: T, onFailure: () -> Unit): T {
    // A Boolean passes only when true; any other value passes when it is an instance of the
    // reified T, so null passes only when T is nullable.
    return if ((x is Boolean && x) || (x !is Boolean && x is T)) {
        x
    } else {
        onFailure()
        throw NullPointerException()
    }
}
fun <T> singletonList(element: T): Iterable<T> {
    return listOf(element)
}
inline fun <T, U : T> T?.ifNotEqual(target: U, action: (T?) -> Unit) {
    if (this != target) {
        action(this)
    }
}
inline val Any?.isNull: Boolean
    get() = this == null
inline fun <T : Any> T?.requireMatchingAlt(condition: (T) -> Boolean = { true }, onFailure: () -> Unit): T {
    return if (this != null && condition(this)) {
        this
    } else {
        onFailure()
        throw NullPointerException()
    }
}
inline fun requireTrue(condition: Boolean, onFailure: () -> Unit): Boolean {
    return if (condition) {
        true
    } else {
        onFailure()
        throw NullPointerException()
    }
}
inline val Any.simpleClassName: String
    get() = this::class.java.simpleName
inline fun <T : Any, U : Any> pairOrThrow(
    left: T?,
    right: U?,
    condition: (T, U) -> Boolean = { _, _ -> true },
    onFailure: () -> Unit
): Pair<T, U> {
    // The condition runs only after both values are known to be non-null.
    return if (left != null && right != null && condition(left, right)) {
        Pair(left, right)
    } else {
        onFailure()
        throw NullPointerException()
    }
}
inline val CharSequence?.isNullOrEmpty: Boolean
    get() = this == null || isEmpty()
// Opens a fresh resource, hands it to the block and closes it afterwards.
inline fun <T> use(block: (CloseableScope) -> T): T {
    return CloseableScope().use(block)
}
// Calls the action for every value produced by next until it returns null.
fun <T : Any> forEachGenerated(next: () -> T?, action: (T) -> Unit) {
    // The sequence is lazy, so next and action alternate: each value is acted on before the next
    // one is requested.
    generateSequence { next() }.forEach(action)
}
inline fun <T, U : T> T?.ifEqual(target: U, action: (U) -> Unit) {
    if (this == target) {
        action(this as U)
    }
}
inline val Any?.isNotNull: Boolean
    get() = this != null
inline fun requireTrueSupplier(supplier: () -> Boolean, onFailure: () -> Unit): Boolean {
    return if (supplier()) {
        true
    } else {
        onFailure()
        throw NullPointerException()
    }
}

inline fun <T> sha256Of(data: Iterable<T>, crossinline mapper: (T) -> ByteArray): String {
    val digest = SHA256Digest()
    // Mapped bytes are joined in iteration order with no separator, so items "ab","c" and "a","bc"
    // give the same hash.
    data.forEach { item ->
        mapper(item).let { bytes -> digest.update(bytes, 0, bytes.size) }
    }
    // SHA-256 gives 32 bytes, which encode to a 44-character Base64 string.
    val output = ByteArray(digest.digestSize)
    digest.doFinal(output, 0)
    return Base64.toBase64String(output)
}
