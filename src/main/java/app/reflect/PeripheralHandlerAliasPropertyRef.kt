/*
 * Exposes a TaskScheduler's peripheral handler as a mutable property reference, with get and set
 * behaving exactly as in PeripheralHandlerPropertyRef but with its own name and signature keys.
 * Both accessors forward the bound receiver to TaskScheduler's static methods.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Mutable property reference bound to a TaskScheduler, backed by its peripheral handler accessors
class PeripheralHandlerAliasPropertyRef(bleConnectionManager: TaskScheduler) :
    MutablePropertyReference0(bleConnectionManager) {

    /**
     * Casting to BleSessionController rejects any other type, and null, before
     * setPeripheralHandler is reached.
     */
    override fun set(value: Any?) = TaskScheduler.setPeripheralHandler(
        receiver as TaskScheduler,
        value as BleSessionController
    )

    override fun get(): Any? = TaskScheduler.getPeripheralHandler(receiver as TaskScheduler)

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(TaskScheduler::class.java)

    /**
     * Uses the two-key decode, so the result is built from two computed characters, both derived
     * from CharKeyA.
     */
    override fun getSignature(): String =
        StringCipher.decodeWithTwoKeys(
            "",
            (CharKeyA.getConstantC() xor 0xAA99550B.toInt()).toChar(),
            (CharKeyA.getConstantC() xor 0xAA99551C.toInt()).toChar()
        )

    override val name: String
        get() = StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceA.getConstantD() xor 0x98040463.toInt()).toChar(),
            (ConstantSourceB.getConstantA() xor 0xBA093E0F.toInt()).toChar(),
            (ConstantSourceB.getConstantA() xor 0xBA093EBE.toInt()).toChar()
        )
}
