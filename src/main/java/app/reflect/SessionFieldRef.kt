/*
 * Reads and writes TaskScheduler.peripheralHandler through a bound mutable property reference.
 * CounterFieldRef and TokenFieldRef target the same field, and the three differ only in their
 * decoded name and signature strings.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0

class SessionFieldRef(receiver: TaskScheduler) : MutablePropertyReference0(receiver) {
    override val name: String get() = StringDecoder.decodeText("", (ConstantSourceC.constantB xor 0x4cdef92b).toChar(), (ConstantSourceC.constantB xor 0x4cdef9a6).toChar())
    override fun getSignature() = StringDecoder.decode("", (ConstantSourceA.constantD xor 0x98040440.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef970).toChar(), (ConstantSourceC.constantB xor 0x4cdef9a5).toChar())
    override fun getOwner() = TaskScheduler::class
    override fun get() = (receiver as TaskScheduler).peripheralHandler
    /**
     * A write here changes what the other two references return when they are bound to the same
     * receiver.
     */
    override fun set(v: Any?) { (receiver as TaskScheduler).peripheralHandler = v as BleSessionController }
}
