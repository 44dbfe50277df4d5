package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Mutable property reference bound to a BleConnectionManager, backed by its central handler accessors
class CentralHandlerPropertyRef(bleConnectionManager: BleConnectionManager) :
    MutablePropertyReference0(bleConnectionManager) {

    override fun get(): Any? = BleConnectionManager.getCentralHandler(receiver as BleConnectionManager)

    override fun set(value: Any?) = BleConnectionManager.resetCentralHandler(
        receiver as BleConnectionManager,
        value as BluetoothModeState
    )

    override val name: String
        get() = StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceB.getConstantA() xor 0xBA093E86.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x98040447.toInt()).toChar(),
            (ConstantSourceB.getConstantA() xor 0xBA093EBB.toInt()).toChar()
        )

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(BleConnectionManager::class.java)

    override fun getSignature(): String =
        StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceB.getConstantA() xor 0xBA093E0B.toInt()).toChar(),
            (CharKeyA.getConstantC() xor 0xAA995531.toInt()).toChar(),
            (ConstantSourceC.getConstantB() xor 0x4CDEF9A0.toInt()).toChar()
        )
}
