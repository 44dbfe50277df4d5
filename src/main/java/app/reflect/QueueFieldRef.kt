/*
 * Wraps one BleSessionController's listenerFactory field as a bound mutable property reference, so
 * generic property code can read and replace it.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0

class QueueFieldRef(receiver: BleSessionController) : MutablePropertyReference0(receiver) {
    override val name: String get() = StringDecoder.decodeText("", (ConstantSourceB.constantA xor 0xba093e63.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9a2).toChar())
    override fun getSignature() = StringDecoder.decodeText("", (CharKeyA.constantC xor 0xaa99556e.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9aa).toChar())
    override fun getOwner() = BleSessionController::class
    override fun get() = (receiver as BleSessionController).listenerFactory
    /**
     * set accepts only a Payload; any other value throws a ClassCastException before the
     * assignment.
     */
    override fun set(v: Any?) { (receiver as BleSessionController).listenerFactory = v as Payload }
}
