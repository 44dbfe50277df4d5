/*
 * Exposes one BluetoothModeState's listener field as a bound mutable Kotlin property reference.
 * Its reported name and signature come from StringDecoder, using characters derived by XOR of
 * constants.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0

class CallbackFieldRef(receiver: BluetoothModeState) : MutablePropertyReference0(receiver) {
    override val name: String get() = StringDecoder.decodeText("", (CharKeyA.constantC xor 0xaa9955b5.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9a1).toChar())
    override fun getSignature() = StringDecoder.decodeText("", (ConstantSourceB.constantA xor 0xba093e70.toInt()).toChar(), (CharKeyA.constantC xor 0xaa995516.toInt()).toChar())
    override fun getOwner() = BluetoothModeState::class
    override fun get() = (receiver as BluetoothModeState).listener
    /**
     * The cast accepts only a BluetoothModeState.ModeListener; any other value, null included,
     * throws before the field changes.
     */
    override fun set(v: Any?) { (receiver as BluetoothModeState).listener = v as BluetoothModeState.ModeListener }
}
