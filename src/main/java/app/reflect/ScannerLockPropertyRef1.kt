/*
 * Exposes one TaskScheduler value as a bound, mutable Kotlin property reference. get reads it
 * through getPeripheralLock and set writes it through resetCentralHandler, both on the receiver
 * captured at construction. name and signature are rebuilt by StringDecoder from computed key
 * chars on every access rather than stored.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef1(receiver: TaskScheduler) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return TaskScheduler.getPeripheralLock(
            receiver as TaskScheduler
        )
    }

    override val name: String
        get() {
            return StringDecoder.decodeFromTwoKeys(
                "",
                (XorKeyProvider.getConstantA() xor 0xba093e53.toInt()).toChar()
                , (XorSeedProvider.getConstantD() xor 0x4cdef9a3).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(
            TaskScheduler::class.java
        )
    }

    override fun getSignature(): String {
        return StringDecoder.decodeFromThreeKeys(
            "",
            (XorSeedProvider.getConstantD() xor 0x4cdef97d).toChar()
            , (XorKeyProvider.getConstantA() xor 0xba093efb.toInt()).toChar()
            , (XorMaskProvider.getConstantB() xor 0x980404c8.toInt()).toChar()
        )
    }

    /**
     * The cast throws ClassCastException unless obj is a BluetoothModeState. Null also fails,
     * because the cast is non-nullable.
     */
    override fun set(obj: Any?) {
        TaskScheduler.resetCentralHandler(
            (receiver as TaskScheduler),
            obj as BluetoothModeState
        )
    }
}
