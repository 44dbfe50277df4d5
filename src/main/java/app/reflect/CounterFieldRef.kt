/*
 * Bound mutable property reference over one TaskScheduler's peripheralHandler: get returns that
 * field and set writes it. Name and signature are StringDecoder.decode or decodeText results built
 * from XOR-derived characters.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0

class CounterFieldRef(receiver: TaskScheduler) : MutablePropertyReference0(receiver) {
    override val name: String get() = StringDecoder.decodeText("", (CharKeyA.constantC xor 0xaa99559f.toInt()).toChar(), (ConstantSourceA.constantD xor 0x980404cb.toInt()).toChar())
    override fun getSignature() = StringDecoder.decode("", (CharKeyA.constantC xor 0xaa9955f8.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef902).toChar(), (ConstantSourceB.constantA xor 0xba093ebc.toInt()).toChar())
    override fun getOwner() = TaskScheduler::class
    override fun get() = (receiver as TaskScheduler).peripheralHandler
    /**
     * Any value that is not a BleSessionController fails the cast and leaves peripheralHandler
     * unchanged.
     */
    override fun set(v: Any?) { (receiver as TaskScheduler).peripheralHandler = v as BleSessionController }
}
