package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef1(receiver: BleConnectionManager) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return BleConnectionManager.getPeripheralLock(
            receiver as BleConnectionManager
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
            BleConnectionManager::class.java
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

    override fun set(obj: Any?) {
        BleConnectionManager.resetCentralHandler(
            (receiver as BleConnectionManager),
            obj as BluetoothModeState
        )
    }
}
