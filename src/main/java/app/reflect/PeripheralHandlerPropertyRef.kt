package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Mutable property reference bound to a BleConnectionManager, backed by its peripheral handler accessors
class PeripheralHandlerPropertyRef(bleConnectionManager: BleConnectionManager) :
    MutablePropertyReference0(bleConnectionManager) {

    override fun get(): Any? = BleConnectionManager.getPeripheralHandler(receiver as BleConnectionManager)

    override fun set(value: Any?) = BleConnectionManager.setPeripheralHandler(
        receiver as BleConnectionManager,
        value as PeripheralHandler
    )

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(BleConnectionManager::class.java)

    override fun getSignature(): String =
        StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceA.getConstantD() xor 0x9804042C.toInt()).toChar(),
            (ConstantSourceC.getConstantB() xor 0x4CDEF956.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x980404C9.toInt()).toChar()
        )

    override val name: String
        get() = StringCipher.decodeWithTwoKeys(
            "",
            (ConstantSourceA.getConstantD() xor 0x980404A4.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x980404CF.toInt()).toChar()
        )
}
