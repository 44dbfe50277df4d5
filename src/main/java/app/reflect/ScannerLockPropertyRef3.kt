/*
 * A bound, mutable Kotlin property reference on a TaskScheduler receiver: get reads through
 * getPeripheralLock and set writes through resetCentralHandler. It differs from
 * ScannerLockPropertyRef1 and ScannerLockPropertyRef4 only in the key chars fed to StringDecoder
 * for name and signature.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef3(receiver: TaskScheduler) :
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
                (XorMaskProvider.getConstantB() xor 0x9804045e.toInt()).toChar()
                , (XorSeedProvider.getConstantD() xor 0x4cdef9a0).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(
            TaskScheduler::class.java
        )
    }

    /**
     * Each key char is a provider constant XOR a fixed mask, cut to its low 16 bits by toChar.
     */
    override fun getSignature(): String {
        return StringDecoder.decodeFromTwoKeys(
            "",
            (XorSeedProvider.getConstantD() xor 0x4cdef915).toChar()
            , (XorMaskProvider.getConstantB() xor 0x980404cc.toInt()).toChar()
        )
    }

    /**
     * A non-BluetoothModeState or null obj throws ClassCastException here.
     */
    override fun set(obj: Any?) {
        TaskScheduler.resetCentralHandler(
            (receiver as TaskScheduler),
            obj as BluetoothModeState
        )
    }
}
