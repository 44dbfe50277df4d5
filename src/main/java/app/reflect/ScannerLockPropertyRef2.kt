/*
 * A bound, mutable Kotlin property reference over a BleSessionController. get returns
 * getBufferLock for the captured receiver, while set passes the value to setListenerFactory.
 * Reflection reports BleSessionController as the owner, and StringDecoder decodes the name and
 * signature on each call.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef2(receiver: BleSessionController) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return BleSessionController.getBufferLock(
            receiver as BleSessionController
        )
    }

    override val name: String
        get() {
            return StringDecoder.decodeFromTwoKeys(
                "",
                (XorMaskProvider.getConstantB() xor 0x980404cf.toInt()).toChar()
                , (CharKeyA.getSourceName() xor 0xaa995517.toInt()).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(
            BleSessionController::class.java
        )
    }

    override fun getSignature(): String {
        return StringDecoder.decodeFromTwoKeys(
            "",
            (XorKeyProvider.getConstantA() xor 0xba093e12.toInt()).toChar()
            , (XorKeyProvider.getConstantA() xor 0xba093ebf.toInt()).toChar()
        )
    }

    /**
     * obj must be a non-null PeripheralAdvertiser, or the cast throws before setListenerFactory
     * runs.
     */
    override fun set(obj: Any?) {
        BleSessionController.setListenerFactory(
            (receiver as BleSessionController),
            obj as PeripheralAdvertiser
        )
    }
}
