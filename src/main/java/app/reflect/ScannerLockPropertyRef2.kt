package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef2(receiver: PeripheralHandler) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return PeripheralHandler.getBufferLock(
            receiver as PeripheralHandler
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
            PeripheralHandler::class.java
        )
    }

    override fun getSignature(): String {
        return StringDecoder.decodeFromTwoKeys(
            "",
            (XorKeyProvider.getConstantA() xor 0xba093e12.toInt()).toChar()
            , (XorKeyProvider.getConstantA() xor 0xba093ebf.toInt()).toChar()
        )
    }

    override fun set(obj: Any?) {
        PeripheralHandler.setListenerFactory(
            (receiver as PeripheralHandler),
            obj as SemaphoreWrapper
        )
    }
}
