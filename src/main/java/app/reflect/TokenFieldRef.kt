/*
 * Bound mutable property reference whose get and set act on the receiver's peripheralHandler
 * field. Its reported name and signature come from StringDecoder.decode with three XOR-derived
 * characters each.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0

class TokenFieldRef(receiver: TaskScheduler) : MutablePropertyReference0(receiver) {
    override val name: String get() = StringDecoder.decode("", (CharKeyA.constantC xor 0xaa9955f8.toInt()).toChar(), (CharKeyA.constantC xor 0xaa9955d4.toInt()).toChar(), (ConstantSourceB.constantA xor 0xba093ebf.toInt()).toChar())
    override fun getSignature() = StringDecoder.decode("", (ConstantSourceA.constantD xor 0x980404f4.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9c6).toChar(), (ConstantSourceB.constantA xor 0xba093eb8.toInt()).toChar())
    override fun getOwner() = TaskScheduler::class
    /**
     * The base class stores the receiver as an untyped value, so each access casts it back to
     * TaskScheduler.
     */
    override fun get() = (receiver as TaskScheduler).peripheralHandler
    override fun set(v: Any?) { (receiver as TaskScheduler).peripheralHandler = v as BleSessionController }
}
