package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0

class QueueFieldRef(receiver: PeripheralHandler) : MutablePropertyReference0(receiver) {
    override fun getName() = StringDecoder.decodeText("", (ConstantSourceB.constantA xor 0xba093e63.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9a2).toChar())
    override fun getSignature() = StringDecoder.decodeText("", (CharKeyA.constantC xor 0xaa99556e.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9aa).toChar())
    override fun getOwner() = PeripheralHandler::class
    override fun get() = (receiver as PeripheralHandler).listenerFactory
    override fun set(v: Any?) { (receiver as PeripheralHandler).listenerFactory = v as Payload }
}
