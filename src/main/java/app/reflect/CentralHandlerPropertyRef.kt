/*
 * Lets a TaskScheduler's central handler be read and replaced through Kotlin's property-reference
 * interface. get and set pass the bound receiver to TaskScheduler's static accessors, while name
 * and signature are produced by StringCipher on every call.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Mutable property reference bound to a TaskScheduler, backed by its central handler accessors
class CentralHandlerPropertyRef(bleConnectionManager: TaskScheduler) :
    MutablePropertyReference0(bleConnectionManager) {

    override fun get(): Any? = TaskScheduler.getCentralHandler(receiver as TaskScheduler)

    /**
     * The value must be a BluetoothModeState; any other type, null included, throws at the cast
     * before resetCentralHandler runs.
     */
    override fun set(value: Any?) = TaskScheduler.resetCentralHandler(
        receiver as TaskScheduler,
        value as BluetoothModeState
    )

    /**
     * Rebuilt on every read and not cached; each key character is the low 16 bits of a
     * ConstantSource value XORed with a fixed mask.
     */
    override val name: String
        get() = StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceB.getConstantA() xor 0xBA093E86.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x98040447.toInt()).toChar(),
            (ConstantSourceB.getConstantA() xor 0xBA093EBB.toInt()).toChar()
        )

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(TaskScheduler::class.java)

    override fun getSignature(): String =
        StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceB.getConstantA() xor 0xBA093E0B.toInt()).toChar(),
            (CharKeyA.getConstantC() xor 0xAA995531.toInt()).toChar(),
            (ConstantSourceC.getConstantB() xor 0x4CDEF9A0.toInt()).toChar()
        )
}
