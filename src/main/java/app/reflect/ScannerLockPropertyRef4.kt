package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScannerLockPropertyRef4(receiver: BleConnectionManager) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return BleConnectionManager.getPeripheralLock(
            receiver as BleConnectionManager
        )
    }

    override val name: String
        get() {
            return StringDecoder.decodeFromThreeKeys(
                "",
                (XorSeedProvider.getConstantD() xor 0x4cdef9d4).toChar()
                , (XorMaskProvider.getConstantB() xor 0x9804041a.toInt()).toChar()
                , (CharKeyA.getSourceName() xor 0xaa995511.toInt()).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(
            BleConnectionManager::class.java
        )
    }

    override fun getSignature(): String {
        return StringDecoder.decodeFromTwoKeys(
            "",
            (XorKeyProvider.getConstantA() xor 0xba093ef9.toInt()).toChar()
            , (XorKeyProvider.getConstantA() xor 0xba093ebd.toInt()).toChar()
        )
    }

    override fun set(obj: Any?) {
        BleConnectionManager.resetCentralHandler(
            (receiver as BleConnectionManager),
            obj as BluetoothModeState
        )
    }
}
