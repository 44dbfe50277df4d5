/*
 * A single-method callback interface: implementers get each fragment's bytes as the fragment is
 * sent.
 */
package app.reflect

/** Told of each fragment a reader session sends. */
interface FragmentSender {
    fun sendFragment(fragment: ByteArray)
}
