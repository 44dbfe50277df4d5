/*
 * A bound, mutable property reference over a TaskScheduler: reading it calls getPeripheralLock on
 * the captured receiver, and writing it calls resetCentralHandler. getOwner gives the
 * TaskScheduler KClass for reflection, and name and signature are recomputed through StringDecoder
 * each time they are read.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef4(receiver: TaskScheduler) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return TaskScheduler.getPeripheralLock(
            receiver as TaskScheduler
        )
    }

    override val name: String
        get() {
            // The name uses the three-key decoder and the signature uses the two-key one. Every
            // key char comes from XOR-ing a provider constant with a fixed value.
            return StringDecoder.decodeFromThreeKeys(
                "",
                (XorSeedProvider.getConstantD() xor 0x4cdef9d4).toChar()
                , (XorMaskProvider.getConstantB() xor 0x9804041a.toInt()).toChar()
                , (CharKeyA.getSourceName() xor 0xaa995511.toInt()).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(
            TaskScheduler::class.java
        )
    }

    override fun getSignature(): String {
        return StringDecoder.decodeFromTwoKeys(
            "",
            (XorKeyProvider.getConstantA() xor 0xba093ef9.toInt()).toChar()
            , (XorKeyProvider.getConstantA() xor 0xba093ebd.toInt()).toChar()
        )
    }

    /**
     * obj must be a non-null BluetoothModeState, or the cast throws.
     */
    override fun set(obj: Any?) {
        TaskScheduler.resetCentralHandler(
            (receiver as TaskScheduler),
            obj as BluetoothModeState
        )
    }
}
